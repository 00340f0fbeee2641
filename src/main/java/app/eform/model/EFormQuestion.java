package app.eform.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One question of an e-form. Its kind ({@link #type}) picks the question view; its
 * {@link #displayType} refines text entries (numeric, paragraph, error text) and image and web
 * questions. {@link #values} holds the current answer: a Boolean for CHECK, a Calendar for DATE,
 * texts otherwise (for DROP the options offered).
 */
public class EFormQuestion implements Serializable {

    public enum QuestionType {
        STRINGAREA, STRING, INTEGER, DECIMAL, PASSWORD, DATE, DROP, CHECK, HTML, WEB, IMAGE, IMAGEPREVIEW, PDF, BARCODE
    }

    public enum DisplayType {
        TEXT_ENTRY, NUMERIC_ENTRY, DECIMAL_NUMBER_ENTRY, TEXT_PARAGRAPH_ENTRY, ERROR, URL, HTML, IMAGE, DRIVER_LICENSE_IMAGE
    }

    public String questionId;
    /** The key the answer is sent under. */
    public String name;
    public QuestionType type = QuestionType.STRING;
    public DisplayType displayType = DisplayType.TEXT_ENTRY;
    /** The question's text; {@link #text} holds the same. */
    public String questionText;
    public String text;
    public String hint;
    /** A pattern the answer must match; null for none. */
    public String pattern;
    public List<Object> values = new ArrayList<>();
    public String selectedValue;
    public List<String> choices = new ArrayList<>();
    public boolean hidden;
    public boolean readOnly;
    public boolean required;
    public boolean enabled = true;
    /** The answer is shown masked, like a password. */
    public boolean masked;
    public String checkedImage;
    public String uncheckedImage;
    public String checkedLabel;
    public String uncheckedLabel;
    /** The image of the question's action button; {@link #actionImage} holds the same. */
    public String imageUrl;
    public String actionImage;

    public EFormQuestion() {
    }

    /**
     * Reads {"id", "name", "type", "display_type", "text", "hint", "pattern", "values",
     * "selected_value", "choices", "hidden", "read_only", "required", "enabled", "masked",
     * "checked_image", "unchecked_image", "checked_label", "unchecked_label", "image_url"}.
     * Flags may be booleans or "Y"/"N"; an unknown type reads as STRING.
     */
    public EFormQuestion(JSONObject json) {
        questionId = str(json, "id", str(json, "question_id", null));
        name = str(json, "name", questionId);
        if (questionId == null) {
            questionId = name;
        }
        type = parse(QuestionType.class, str(json, "type", null), QuestionType.STRING);
        displayType = parse(DisplayType.class, str(json, "display_type", null), DisplayType.TEXT_ENTRY);
        questionText = str(json, "text", str(json, "question_text", null));
        text = questionText;
        hint = str(json, "hint", null);
        pattern = str(json, "pattern", null);
        selectedValue = str(json, "selected_value", null);
        hidden = flag(json, "hidden", false);
        readOnly = flag(json, "read_only", false);
        required = flag(json, "required", false);
        enabled = flag(json, "enabled", true);
        masked = flag(json, "masked", type == QuestionType.PASSWORD);
        checkedImage = str(json, "checked_image", null);
        uncheckedImage = str(json, "unchecked_image", null);
        checkedLabel = str(json, "checked_label", null);
        uncheckedLabel = str(json, "unchecked_label", null);
        imageUrl = str(json, "image_url", str(json, "action_image", null));
        actionImage = imageUrl;

        JSONArray choiceArray = json.optJSONArray("choices");
        for (int i = 0; choiceArray != null && i < choiceArray.length(); i++) {
            choices.add(choiceArray.optString(i));
        }
        JSONArray valueArray = json.optJSONArray("values");
        if (valueArray == null && json.has("value") && !json.isNull("value")) {
            valueArray = new JSONArray().put(json.opt("value"));
        }
        for (int i = 0; valueArray != null && i < valueArray.length(); i++) {
            Object value = valueArray.opt(i);
            if (value == null || value == JSONObject.NULL) {
                continue;
            }
            values.add(convert(String.valueOf(value)));
        }
    }

    /** A raw answer as the question's views hold it. */
    private Object convert(String raw) {
        switch (type) {
            case CHECK:
                return "Y".equalsIgnoreCase(raw) || "true".equalsIgnoreCase(raw) || "1".equals(raw);
            case DATE:
                for (String format : new String[]{"yyyy-MM-dd", "MM/dd/yyyy"}) {
                    try {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new SimpleDateFormat(format, Locale.US).parse(raw));
                        return calendar;
                    } catch (ParseException ignored) {
                        // try the next format
                    }
                }
                return Calendar.getInstance();
            default:
                return raw;
        }
    }

    private static String str(JSONObject json, String key, String fallback) {
        return json.has(key) && !json.isNull(key) ? json.optString(key, fallback) : fallback;
    }

    private static boolean flag(JSONObject json, String key, boolean fallback) {
        if (!json.has(key) || json.isNull(key)) {
            return fallback;
        }
        Object value = json.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String s = String.valueOf(value);
        return "Y".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    private static <E extends Enum<E>> E parse(Class<E> type, String name, E fallback) {
        if (name == null) {
            return fallback;
        }
        try {
            return Enum.valueOf(type, name.trim().toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
