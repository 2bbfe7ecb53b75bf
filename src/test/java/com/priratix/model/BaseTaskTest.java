/*
 * Builds BaseTask objects from nested maps shaped like a server location entry, a location map
 * whose "campaign" entry holds a "questions" list. The tests check which question IDs pass their
 * dependency rules, how question types follow from class names, and that a choice question with no
 * answers still builds. The task helper fixes every campaign field except the questions. The
 * question helper adds a dependency map only when a parent ID is given. Answers are set on the
 * TaskQuestion objects from getQuestionMap, and later calls to getQuestionIDsThatHonorDependencies
 * reflect them.
 */
package com.priratix.model;

import com.priratix.TestUtil;
import com.priratix.enums.QuestionType;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * A campaign task as the server map describes it, and the rules its questions follow.
 */
public class BaseTaskTest extends TestUtil {

    @Test
    public void questionsShowOnlyWhenTheirDependencyChainIsAnswered() {
        // The orphan depends on "gone", which no question has as its ID, so it stays hidden in
        // every step below.
        BaseTask task = task(
                question("display", "ChoiceQuestion", null, null),
                question("photo", "PhotoQuestion", "display", "Yes"),
                question("count", "NumberQuestion", "photo", "Taken"),
                question("orphan", "StringQuestion", "gone", "Yes"));
        // With no answers yet, only the question without a dependency passes; photo needs "Yes" on
        // display and count needs "Taken" on photo.
        assertEquals(Arrays.asList("display"), task.getQuestionIDsThatHonorDependencies());
        Map<String, TaskQuestion> questions = task.getQuestionMap();
        questions.get("display").getAnswer().setDependencyAnswer("Yes");
        questions.get("photo").getAnswer().setDependencyAnswer("Taken");
        // Both links now match, so the whole chain passes, listed in the order the questions were
        // given.
        assertEquals(Arrays.asList("display", "photo", "count"), task.getQuestionIDsThatHonorDependencies());
        // Another answer at the root hides the whole chain below it.
        questions.get("display").getAnswer().setDependencyAnswer("No");
        assertEquals(Arrays.asList("display"), task.getQuestionIDsThatHonorDependencies());
    }

    @Test
    public void questionTypesComeFromTheClassNames() {
        // A lower-case first letter still maps to PHOTO, while a name with no matching type and a
        // null name both give null rather than throwing.
        assertEquals(QuestionType.PHOTO, QuestionType.fromString("photoQuestion"));
        assertNull(QuestionType.fromString("VideoQuestion"));
        assertNull(QuestionType.fromString(null));
        Map<String, Object> price = question("price", "NumberQuestion", null, null);
        price.put("currency", "USD");
        BaseTask task = task(price, question("count", "NumberQuestion", null, null),
                question("photo", "PhotoQuestion", null, null), question("video", "VideoQuestion", null, null));
        // A number question with a currency asks for a price.
        assertEquals("PriceQuestion", task.getQuestionMap().get("price").getType());
        assertEquals("NumberQuestion", task.getQuestionMap().get("count").getType());
        // Of the four questions only photo counts as a photo question; price, count and video,
        // whose class has no QuestionType, make up the other three.
        assertEquals(1, task.getPhotoQuestionCount());
        assertEquals(3, task.getOtherQuestionCount());
    }

    @Test
    public void choiceWithAnEmptyAnswerListStillBuilds() {
        Map<String, Object> choice = question("flavor", "ChoiceQuestion", null, null);
        choice.put("possibleAnswers", new ArrayList<String>());
        // getPossibleAnswers gives the list as text, so an empty list comes back as "[]".
        assertEquals("[]", task(choice).getQuestionMap().get("flavor").getPossibleAnswers());
    }

    @SafeVarargs
    private static BaseTask task(Map<String, Object>... questions) {
        Map<String, Object> campaign = new HashMap<>();
        campaign.put("objectId", "campaign");
        campaign.put("businessName", "Fresh Farms");
        campaign.put("rewardAmount", 2.5);
        campaign.put("dailyPoll", false);
        campaign.put("bonusVideoRequired", false);
        campaign.put("isQuickTask", false);
        // Copies the varargs into an ArrayList; Arrays.asList alone would give a fixed-size list.
        campaign.put("questions", new ArrayList<>(Arrays.asList(questions)));
        Map<String, Object> location = new HashMap<>();
        location.put("type", "campaign");
        location.put("objectId", "location");
        location.put("campaign", campaign);
        return new BaseTask(location);
    }

    private static Map<String, Object> question(String id, String className, String dependsOn, String value) {
        Map<String, Object> question = new HashMap<>();
        question.put("objectId", id);
        question.put("className", className);
        if (dependsOn != null) {
            Map<String, Object> dependency = new HashMap<>();
            dependency.put("previousQuestionId", dependsOn);
            dependency.put("appropriateValues", Arrays.asList(value));
            question.put("dependency", dependency);
        }
        return question;
    }
}
