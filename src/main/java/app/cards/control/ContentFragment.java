package app.cards.control;

import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.Fragment;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Container of the card lists, found under its class name. It holds the count views (page
 * indicators) that the lists show or hide as their item counts change; the container sets them
 * once its views exist.
 */
public class ContentFragment extends Fragment {

    public final BehaviorSubject<View> firstCounter = BehaviorSubject.create();
    public final SparseArray<BehaviorSubject<View>> counters = new SparseArray<>();

    public Observable<View> getFirstCounter() {
        return firstCounter.asObservable();
    }

    public Observable<View> getCounter(int index) {
        return counterSubject(index).asObservable();
    }

    public void setFirstCounter(View view) {
        firstCounter.onNext(view);
    }

    public void setCounter(int index, View view) {
        counterSubject(index).onNext(view);
    }

    private BehaviorSubject<View> counterSubject(int index) {
        BehaviorSubject<View> subject = counters.get(index);
        if (subject == null) {
            subject = BehaviorSubject.create();
            counters.put(index, subject);
        }
        return subject;
    }
}
