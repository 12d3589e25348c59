package msmt.model;

/**
 * The seasons a scenario's time frame can name. Each covers three months, in calendar order from
 * Winter (January to March), so season i covers months 3i to 3i+2.
 */
public final class Weather {

    /** The season names, Winter first. */
    public static final String[] SEASONS = {"Winter", "Spring", "Summer", "Fall"};

    private Weather() {
    }
}
