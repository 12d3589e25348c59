package msmt.model;

/**
 * Topics the model publishes to the view on the EventBus, under their toString().
 */
public enum ScenarioOutTopic {
    SCENARIO_CHANGE, PLATFORM_LIST_CHANGE, ANIMAL_LIST_CHANGE, ERROR_SHOW, PROJECTDIR_CHANGE
}
