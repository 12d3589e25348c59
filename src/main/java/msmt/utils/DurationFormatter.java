package msmt.utils;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFormattedTextField;

/**
 * Prints a Duration as its text form (HH:mm:ss, days first when longer) and parses that form, or
 * plain H:mm:ss with any number of hours, back into a Duration.
 */
public class DurationFormatter extends JFormattedTextField.AbstractFormatter {
    private static final long serialVersionUID = 1L;
    private static final Pattern FORM = Pattern.compile("\\s*(?:(\\d+)d\\s+)?(\\d+):([0-5]?\\d):([0-5]?\\d)\\s*");

    /**
     * @param text the text of the field
     * @return the Duration it stands for
     * @throws ParseException when the text is not of the form [Nd ]H:mm:ss
     */
    @Override
    public Object stringToValue(String text) throws ParseException {
        Matcher m = FORM.matcher(text == null ? "" : text);
        if (!m.matches()) {
            throw new ParseException("Duration must be HH:mm:ss: " + text, 0);
        }
        long days = (m.group(1) == null) ? 0 : Long.parseLong(m.group(1));
        long secs = ((days * 24 + Long.parseLong(m.group(2))) * 60 + Long.parseLong(m.group(3))) * 60
                + Long.parseLong(m.group(4));
        return new Duration(secs * 1000L);
    }

    /**
     * @param value a Duration, or null for an empty field
     * @return its text form
     * @throws ParseException when the value is not a Duration
     */
    @Override
    public String valueToString(Object value) throws ParseException {
        if (value == null) {
            return "";
        }
        if (!(value instanceof Duration)) {
            throw new ParseException("Not a Duration: " + value, 0);
        }
        return value.toString();
    }
}
