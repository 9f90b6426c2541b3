package com.belbelix.avocarrotsdk;

import static org.junit.Assert.assertEquals;

import com.belbelix.avocarrotsdk.models.StoryObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import sk.dorvaro.itimer.AppTestRunner;

@RunWith(AppTestRunner.class)
public class StoryObjectTest {

    @Test
    public void storyCarriesItsNameAndTypedProperties() throws Exception {
        StoryObject story = new StoryObject("workout");
        story.putProperty("rounds", 5);
        story.putProperty("done", true);
        JSONObject json = story.toJSONObject();
        assertEquals("workout", json.getString("name"));
        assertEquals(5, json.getJSONObject("properties").getInt("rounds"));
        assertEquals(true, json.getJSONObject("properties").getBoolean("done"));
    }
}
