package msmt.utils;

import java.text.DecimalFormat;

import javax.swing.JFormattedTextField.AbstractFormatterFactory;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Formatter factories for the dialogs' fields. Every numeric one yields Double values, since the
 * dialogs cast the field values to Double.
 */
public final class FieldFormatters {

    private FieldFormatters() {
    }

    private static AbstractFormatterFactory numeric(String pattern, Double min, Double max) {
        NumberFormatter f = new NumberFormatter(new DecimalFormat(pattern));
        f.setValueClass(Double.class);
        f.setMinimum(min);
        f.setMaximum(max);
        return new DefaultFormatterFactory(f);
    }

    /** @return whole numbers, not negative */
    public static AbstractFormatterFactory getPosIntFormatter() {
        return numeric("#", 0.0, null);
    }

    /** @return a course or angle in degrees, 0 to 360 */
    public static AbstractFormatterFactory getCourseFormatter() {
        return numeric("#0.0#", 0.0, 360.0);
    }

    /** @return any decimal number */
    public static AbstractFormatterFactory getDoubleFormatter() {
        return numeric("#0.0##", null, null);
    }

    /** @return a latitude or longitude in decimal degrees */
    public static AbstractFormatterFactory getLatLongFormatter() {
        return numeric("#0.0#####", -180.0, 180.0);
    }

    /** @return a speed in knots, not negative */
    public static AbstractFormatterFactory getSpeedFormatter() {
        return numeric("#0.0#", 0.0, null);
    }

    /** @return a Duration in its HH:mm:ss text form */
    public static AbstractFormatterFactory getDurationFormatter() {
        return new DefaultFormatterFactory(new DurationFormatter());
    }
}
