package msmt.model;

/**
 * Topics the view publishes to the ControlPoint on the EventBus, under their toString().
 */
public enum ScenarioInTopic {
    SCENARIO_NEW, SCENARIO_LOAD, SCENARIO_SAVE
}
