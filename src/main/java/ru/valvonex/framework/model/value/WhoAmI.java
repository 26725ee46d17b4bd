package ru.valvonex.framework.model.value;

/**
 * Answer of the whoami request: the application version to use for this user and the A/B tests
 * the user is in.
 */
public class WhoAmI extends BaseValue {
    private static final String ACTUAL_APP_VERSION = "actual_app_version";
    private static final String USER_AB_BUCKET = "user_ab_bucket";
    private static final String USER_AB_TESTS = "user_ab_tests";

    @Value(jsonKey = ACTUAL_APP_VERSION)
    public int actual_app_version;
    @Value(jsonKey = USER_AB_BUCKET)
    public String user_ab_bucket;
    @Value(jsonKey = USER_AB_TESTS)
    public AbTest[] user_ab_tests;
}
