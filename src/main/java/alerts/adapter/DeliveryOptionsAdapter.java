/*
 * Presents a collection of Candidate entries as a list of LabeledIconView rows, sorted once in the
 * constructor by the integer resource that each candidate's score refers to. The sorted result is
 * kept as an unmodifiable list, which backs getCount, getItem, getItemId and getView. Each row
 * shows the resolved label text and loads its icon asynchronously. Clicking a row pushes that
 * row's Candidate into itemMap, so subscribers to that subject react to the selection.
 */
package alerts.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.shortcut.Candidate;
import app.image.ImageLoader;
import app.resources.ResourceResolver;
import app.core.widget.LabeledIconView;
import com.dortevik.firstunited.R;

import rx.Observable;
import rx.functions.Func2;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DeliveryOptionsAdapter
    extends BaseAdapter
{
    /**
     * Emits the Candidate of each clicked row. As a PublishSubject it delivers only to subscribers
     * present at click time, so earlier clicks are not replayed to later subscribers.
     */
    public final Subject<Candidate, Candidate> itemMap;

    /**
     * Built once in the constructor and never changed afterwards, so each position maps to the
     * same candidate for the adapter's whole life.
     */
    public final List<Candidate> items;
    public final ResourceResolver resources = ResourceResolver.instance;

    /**
     *
     * @param list Candidates containing icon and label info
     */
    public DeliveryOptionsAdapter(final Collection<Candidate> list)
    {
        Observable<Candidate> stream = Observable.from(list);
        // Orders the candidates by their configured score
        final Func2<Candidate, Candidate, Integer> comparator = new Func2<Candidate, Candidate, Integer>() {
            @Override
            public Integer call( final Candidate first, final Candidate second ) {
                final Candidate candidate = first;
                final Candidate candidate2 = second;
                // A negative result places first before second, giving ascending order. For
                // example, resolved scores 3 and 7 give -4, so the score-3 candidate is listed
                // first.
                return DeliveryOptionsAdapter.this.resources.getInteger2(candidate.score).intValue() - DeliveryOptionsAdapter.this.resources.getInteger2(candidate2.score).intValue();
            }
        };
        // Passed to toSortedList as the initial capacity of the list it builds.
        final int size = list.size();
        if ( stream == null ) {
            throw null;
        }
        final Observable<List<Candidate>> buffer = stream.toSortedList( comparator, size );
        // Blocks the calling thread until the single sorted list is emitted. An empty collection
        // yields an empty list, so getCount returns 0.
        items = Collections.unmodifiableList(buffer.toBlocking().single());

        this.itemMap = PublishSubject.create();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The ID is the candidate's priority field rather than its position.
        return items.get(position).priority;
    }

    @Override
    public View getView(int position,
                        View convertView,
                        ViewGroup parent)
    {

        LabeledIconView view;
        // Create a new view if we need to; otherwise reuse the given view.
        if (convertView == null)
        {
            view = new LabeledIconView(parent.getContext());
            // The label color is set only when a view is created; a recycled view keeps the color
            // it already has.
            view.setLabelTextColor(ResourceResolver.instance.getColor2(R.string.alias_mainoptionsmenu_buttonlabelcolor_txt));
        }
        else
        {
            view = (LabeledIconView) convertView;
        }

        // Set the items on it.
        final Candidate option = items.get(position);

        view.setLabelText(resources.getTextValue(option.level));
        // The lambda below needs an effectively final reference, and view is assigned in two
        // branches.
        final LabeledIconView finalView = view;
        new ImageLoader().loadInto(view.getIcon(),
            (drawable, loadedView) -> {
                // When no drawable is delivered, the icon is left as it was.
                if (drawable != null) {
                    finalView.setIconImage(drawable);
                }
            }, option.kind);


        // A new listener is set on every bind, so a recycled view emits the candidate of its
        // current position, not the one it first showed.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                itemMap.onNext(option);
            }
        });

        return view;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

}
