package com.app.core.ui.game.model;

/** One game of the ad network's game list (ADHxms.gs); the list shows none of its fields yet. */
public class HxGame {
}
