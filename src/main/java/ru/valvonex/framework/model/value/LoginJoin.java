package ru.valvonex.framework.model.value;

/**
 * An account of another service joined to the user.
 */
public class LoginJoin extends BaseValue {
    private static final String TYPE = "type";
    private static final String LINK = "link";

    @Value(jsonKey = TYPE)
    public LoginJoinType type;
    @Value(jsonKey = LINK)
    public String link;

    public LoginJoin() {
    }

    public LoginJoin(LoginJoinType type, String link) {
        this.type = type;
        this.link = link;
    }
}
