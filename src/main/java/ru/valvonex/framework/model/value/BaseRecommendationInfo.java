package ru.valvonex.framework.model.value;

/**
 * A group of recommendations.
 */
public class BaseRecommendationInfo extends BaseValue {
    private static final String CATEGORY = "category";

    @Value(jsonKey = CATEGORY)
    public String category;

    public BaseRecommendationInfo() {
    }

    public BaseRecommendationInfo(String category) {
        this.category = category;
    }
}
