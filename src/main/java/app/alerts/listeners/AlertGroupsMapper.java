package app.alerts.listeners;

import com.dortevik.app.alerts.activity.AlertGroupsDisplayActivity;

import j.e_2;
import j.o.n;
import j.p.a.c_2;

import java.util.List;

public class AlertGroupsMapper implements n {
    @Override // j.o.n
    public Object a(Object obj) {
        List list = (List) obj;
        // A null list never reaches e_2.a; it maps to c_2.b instead.
        return list == null ? c_2.b : e_2.a(list);
    }

    public AlertGroupsMapper(AlertGroupsDisplayActivity alertGroupsDisplayActivity) {
    }
}
