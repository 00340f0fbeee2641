package app.alerts.listeners;

import com.dortevik.app.alerts.activity.AlertGroupsDisplayActivity;

import rx.Observable;
import rx.functions.Func1;

import java.util.List;

public class AlertGroupsMapper implements Func1 {
    @Override
    public Object call(Object obj) {
        List list = (List) obj;
        // A null list never reaches Observable.from; it maps to Observable.empty() instead.
        return list == null ? Observable.empty() : Observable.from(list);
    }

    public AlertGroupsMapper(AlertGroupsDisplayActivity alertGroupsDisplayActivity) {
    }
}
