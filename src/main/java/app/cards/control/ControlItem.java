package app.cards.control;

import java.io.Serializable;

import app.bank.client.model.identity.AccountId;
import app.data.model.cards.ControlSpecs;
import app.idling.mapping.converter.ObjectConverter;

/**
 * A titled control of a card: its content, the analytics event logged when it changes and the id
 * the update call names it by.
 */
public class ControlItem<T extends Control> implements Serializable {

    public final CharSequence title;
    public final T content;
    public final int eventCode;
    public final AccountId accountId;

    public ControlItem(CharSequence title, T content, int eventCode, AccountId accountId) {
        this.title = title;
        this.content = content;
        this.eventCode = eventCode;
        this.accountId = accountId;
    }

    /** Builds a ControlItem from a spec, its content converted by the given converter. */
    public static class ControlItemConverter<S extends ControlSpecs.ControlSpec, T extends Control>
            implements ObjectConverter<S, ControlItem<T>, Throwable> {

        public final ObjectConverter contentConverter;

        public ControlItemConverter(ObjectConverter contentConverter) {
            this.contentConverter = contentConverter;
        }

        @Override
        @SuppressWarnings("unchecked")
        public ControlItem<T> convert(S spec) {
            return new ControlItem<>(spec.title, (T) contentConverter.convert(spec), spec.eventCode, spec.id);
        }
    }
}
