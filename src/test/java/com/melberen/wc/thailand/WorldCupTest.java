package com.melberen.wc.thailand;

import static org.junit.Assert.assertSame;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorldCupTest {
    @Test
    public void startsTheGame() {
        worldcup activity = Robolectric.setupActivity(worldcup.class);
        assertSame(activity, Cocos2dxActivity.getContext());
    }
}
