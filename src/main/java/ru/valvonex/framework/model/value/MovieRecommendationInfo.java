/*
 * Holds a recommendation category, passed to the base class, together with the array of short
 * content items recommended under it.
 */
package ru.valvonex.framework.model.value;

public class MovieRecommendationInfo extends BaseRecommendationInfo {

    private static final String CONTENT = "content";

    @Value(jsonKey = CONTENT)
    public ShortContentInfo[] content;

    public MovieRecommendationInfo() {
        super();
    }

    public MovieRecommendationInfo(String category, ShortContentInfo[] content) {
        super(category);
        this.content = content;
    }
}
