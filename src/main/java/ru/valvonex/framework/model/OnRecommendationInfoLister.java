package ru.valvonex.framework.model;

import ru.valvonex.framework.model.value.MovieRecommendationInfo;

public interface OnRecommendationInfoLister {
    void onRecommendationInfo(MovieRecommendationInfo recommendationInfo);
}
