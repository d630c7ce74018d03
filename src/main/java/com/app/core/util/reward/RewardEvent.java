package com.app.core.util.reward;

/** A reward video was watched to the end (PointsManager.showRewardAd). */
public class RewardEvent {
}
