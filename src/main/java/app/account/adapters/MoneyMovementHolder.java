/*
 * Looks up and colors the widgets of one money-movement row once, so MoneyMovementAdapter can fill
 * them without searching again. Each DialogHelper.findColoredView call receives a color alias, the
 * view found by the step before, the row root and the id to find. The assignments therefore form a
 * chain and must stay in this order. The graph and its inner content view are then found inside
 * the movement view and colored directly.
 */
package app.account.adapters;

import android.view.View;
import android.widget.TextView;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;
import app.util.DialogHelper;

/**
 * ViewHolder for recycling cell views
 */
public class MoneyMovementHolder {

    // reference to the view
    public final TextView dateView;
    /**
     * Each field is assigned once in the constructor from the row view passed in. The adapter sets
     * text on the four amount and label views and animates graphView.
     */
    public final TextView positiveAmountView;
    public final TextView positiveLabelView;
    public final TextView negativeAmountView;
    public final TextView negativeLabelView;
    public final View moneyMovementView;
    public final View graphView;
    public final View graphContentView;

    /**
     * Constructor
     */
    public MoneyMovementHolder(View view)
    {
        dateView = (TextView) view.findViewById(R.id.date);
        // The view from the previous step, here dateView, is passed into each lookup. Moving a
        // line above the one that assigns its argument would read a blank final field, which does
        // not compile.
        positiveAmountView = (TextView) DialogHelper.findColoredView(ResourceResolver.instance,
                                                                     R.string
                                                                             .alias_transactionsplus_timespancolor_txt,
                                                                     dateView, view,
                                                                     R.id.positive_amount);
        positiveLabelView = (TextView) DialogHelper.findColoredView(ResourceResolver.instance,
                                                                    R.string
                                                                            .alias_global_moneyincolor_txt,
                                                                    positiveAmountView, view,
                                                                    R.id.positive_label);
        negativeAmountView = (TextView) DialogHelper
                .findColoredView(ResourceResolver.instance, R.string
                                         .alias_transactionsplus_moneyinlabelcolor_txt,
                                 positiveLabelView, view, R.id.negative_amount);
        negativeLabelView = (TextView) DialogHelper.findColoredView(ResourceResolver.instance,
                                                                    R.string
                                                                            .alias_global_moneyoutcolor_txt,
                                                                    negativeAmountView, view,
                                                                    R.id.negative_label);
        moneyMovementView = DialogHelper
                .findColoredView(ResourceResolver.instance, R.string
                                         .alias_transactionsplus_moneyoutlabelcolor_txt,
                                 negativeLabelView, view, R.id.money_movement);
        DialogHelper.applyColor(ResourceResolver.instance, R.string
                .alias_global_moneyoutcolor_txt, moneyMovementView);
        // graphView and graphContentView are searched inside their parents rather than the row
        // root, so the layout must nest them that way. The graph gets the money-out color alias
        // and its content gets the money-in alias.
        graphView = moneyMovementView.findViewById(R.id.money_movement_graph);
        DialogHelper.applyColor(ResourceResolver.instance, R.string
                .alias_global_moneyoutcolor_txt, graphView);
        graphContentView = graphView.findViewById(R.id.money_movement_graph_content);
        DialogHelper.applyColor(ResourceResolver.instance, R.string
                .alias_global_moneyincolor_txt, graphContentView);
    }
}
