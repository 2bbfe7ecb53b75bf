/*
 * Holds one task shown to the user: either a third-party offerwall entry whose reward, captions
 * and banner come from its name alone, or a campaign task read from a server response map. The map
 * constructor branches on the "type" key. The campaign path copies location, reward, expiry and
 * flags, then turns each raw question into a TaskQuestion and tallies the questions by type.
 * Question filtering builds an ID-to-question map and keeps only the questions whose dependency
 * chain resolves to accepted answers. updateForNewTask refreshes display fields from a newer copy
 * while keeping identity, reward, questions and counts.
 */
package com.priratix.model;

import android.content.Context;

import com.priratix.BaseApplication;
import com.priratix.enums.QuestionType;
import com.priratix.rewardabletv.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A task is an offerwall entry, built from a name, a campaign task, built from a server map, or
 * one of the subclasses filled by Gson from the API's JSON (field names as declared here). The
 * offerwall path leaves parseId null, and equality, hashing and ordering all rely on parseId.
 */
public class BaseTask implements Serializable, Comparable<BaseTask> {
    /**
     * Regex form of a literal pipe, as String.split expects; the backslash keeps | from meaning
     * alternation.
     */
    public static final String SPLIT_SEPARATOR = "\\|";
    private static final long serialVersionUID = 0L;
    private boolean quickTask = false;
    /**
     * Starts true and keeps that value on the offerwall path; only the campaign map overwrites it.
     */
    private boolean bonusVideoRequired = true;
    private String parseId;
    private String campaignParseId;
    private String storeName;
    private String business;
    private String product;
    /**
     * Latitude and longitude stay 0 when the server map has no coordinates, and hasLocation reads
     * 0 as unset.
     */
    private double latitude;
    private double longitude;
    private String address;
    private String city;
    private String businessLogo;
    private double reward;
    private String auditType;
    private String description;
    /**
     * Stays null on the offerwall path; on the campaign path it is built from epoch seconds.
     */
    private Date expiresAt;
    /**
     * The three counts stay 0 until questions are parsed, and the socialQuestionCount is never
     * raised by the parsing shown here.
     */
    private int photoQuestionCount;
    private int socialQuestionCount;
    private String examplePhotosUrl;
    private List<TaskQuestion> questions;
    private int otherQuestionCount;
    private String submitDate;
    private String bannerImageUrl;
    private String tagLine;
    private String offerwallName;
    /**
     * Android drawable resource ID, set only by the offerwall path; campaign tasks use
     * bannerImageUrl instead.
     */
    private int bannerImageId;
    private boolean dailyPoll;
    private List<String> examplePhotos;

    public BaseTask() {
    }

    public BaseTask(String offerwallName) {
        updateOfferwallTaskForOfferwallName(offerwallName);
    }

    /**
     * The "type" value must be present, because it is dereferenced directly. Any value other than
     * "offerwall" takes the campaign path.
     */
    public BaseTask(Map<String, Object> taskResponse) {
        if (((String) taskResponse.get("type")).equals("offerwall")) {
            updateOfferwallTaskForOfferwallName((String) taskResponse.get("name"));
        } else {
            updateTaskWithBasicInfo(taskResponse);
        }
    }

    public boolean isQuickTask() {
        return quickTask;
    }

    public boolean isBonusVideoRequired() {
        return bonusVideoRequired;
    }

    public String getParseId() {
        return parseId;
    }

    public String getCampaignParseId() {
        return campaignParseId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getTitle() {
        return business;
    }

    public String getProduct() {
        return product;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getBusinessLogo() {
        return businessLogo;
    }

    public double getRewardAmount() {
        return reward;
    }

    public String getSubTitle() {
        return auditType;
    }

    public String getDescription() {
        return description;
    }

    public Date getExpiresDate() {
        return expiresAt;
    }

    public int getPhotoQuestionCount() {
        return photoQuestionCount;
    }

    public int getSocialQuestionCount() {
        return socialQuestionCount;
    }

    public int getOtherQuestionCount() {
        return otherQuestionCount;
    }

    public String getExamplePhotosUrl() {
        return examplePhotosUrl;
    }

    public List<TaskQuestion> getQuestions() {
        return questions;
    }

    public String getSubmitDate() {
        return submitDate;
    }

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public String getTagLine() {
        return tagLine;
    }

    public String getOfferwallName() {
        return offerwallName;
    }

    public int getBannerImageId() {
        return bannerImageId;
    }

    public boolean isDailyPoll() {
        return dailyPoll;
    }

    /**
     * A task counts as expired only when its expiry instant lies strictly before the current time.
     */
    public boolean isExpired() {
        // unspecified expiration date can mean a task that doesn't expire
        if (expiresAt == null) {
            return false;
        }
        // 0 can also mean that the task doesn't expire
        if (expiresAt.getTime() == 0) {
            return false;
        }
        Date now = Calendar.getInstance().getTime();
        return expiresAt.before(now);
    }

    public List<String> getExamplePhotos() {
        // Created lazily so that callers always get a list they can iterate, even on the offerwall
        // path where nothing is set.
        if (examplePhotos == null) {
            examplePhotos = new ArrayList<>();
        }
        return examplePhotos;
    }

    public boolean hasLocation() {
        // Zero in either coordinate means "unset", so a task whose coordinates were never read
        // reports no location.
        return latitude != 0 && longitude != 0;
    }

    @Override
    public int compareTo(BaseTask another) {
        // Orders tasks by their server object ID as a string. Both tasks need a non-null parseId,
        // which in practice means campaign tasks.
        return parseId.compareTo(another.parseId);
    }

    /**
     * Keeps the original question order and drops any question whose dependency is not met.
     * Requires questions to be parsed already, because the list is iterated directly.
     */
    public List<TaskQuestion> getQuestionsThatHonorDependencies() {
        List<TaskQuestion> finalQuestions = new ArrayList<>();
        Map<String, TaskQuestion> questionMap = getQuestionMap();
        for (Iterator<TaskQuestion> i = questions.iterator(); i.hasNext(); ) {
            TaskQuestion question = i.next();
            if (doesDependentQuestionHaveDependenciesSatisfied(question, questionMap)) {
                finalQuestions.add(question);
            }
        }
        return finalQuestions;
    }

    public List<String> getQuestionIDsThatHonorDependencies() {
        List<TaskQuestion> questions = getQuestionsThatHonorDependencies();
        List<String> questionIDs = new ArrayList<>();
        for (Iterator<TaskQuestion> i = questions.iterator(); i.hasNext(); ) {
            TaskQuestion question = i.next();
            questionIDs.add(question.getQuestionId());
        }
        return questionIDs;
    }

    /**
     * Walks the dependency chain recursively, so the chain must not loop back on itself. For
     * example, B depends on A with accepted answers ["Yes"], and C depends on B. B is kept only
     * when A's dependency answer is "Yes". C is kept only when B is kept and B's answer is one of
     * C's accepted values. A missing dependency ID in the map drops the question.
     */
    private boolean doesDependentQuestionHaveDependenciesSatisfied(TaskQuestion question, Map<String, TaskQuestion> questionMap) {
        boolean satisfied = true;
        if (question.getDependencyQuestionID() != null) {
            TaskQuestion dependencyQuestion = questionMap.get(question.getDependencyQuestionID());
            if (dependencyQuestion == null) {
                satisfied = false;
            } else if (!doesDependentQuestionHaveDependenciesSatisfied(dependencyQuestion, questionMap)) {
                satisfied = false;
            } else if (!question.getDependencyAppropriateAnswers().contains(dependencyQuestion.getAnswer().getDependencyAnswer())) {
                // the dependency's answer has to be one of the appropriate values
                satisfied = false;
            }
        }
        return satisfied;
    }

    public Map<String, TaskQuestion> getQuestionMap() {
        // If two questions share an ID, the later one in the list replaces the earlier one,
        // because HashMap.put overwrites.
        Map<String, TaskQuestion> questionMap = new HashMap<>();
        for (Iterator<TaskQuestion> i = getQuestions().iterator(); i.hasNext(); ) {
            TaskQuestion question = i.next();
            questionMap.put(question.getQuestionId(), question);
        }
        return questionMap;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BaseTask) {
            // Equality and hashCode use only parseId, so the receiver must have a non-null
            // parseId. Two campaign tasks with the same server ID are equal even if their other
            // fields differ.
            return parseId.equals(((BaseTask) o).parseId);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.parseId.hashCode();
    }

    /**
     * Copies display and campaign fields only. parseId, reward, city, description, questions, the
     * three counts, submitDate, offerwallName and bannerImageId keep their current values.
     * examplePhotos is assigned by reference, so both tasks then share the same list object.
     */
    public void updateForNewTask(BaseTask newTask) {
        campaignParseId = newTask.campaignParseId;
        auditType = newTask.auditType;
        storeName = newTask.storeName;
        address = newTask.address;
        latitude = newTask.latitude;
        longitude = newTask.longitude;
        businessLogo = newTask.businessLogo;
        bannerImageUrl = newTask.bannerImageUrl;
        tagLine = newTask.tagLine;
        business = newTask.business;
        product = newTask.product;
        examplePhotosUrl = newTask.examplePhotosUrl;
        examplePhotos = newTask.examplePhotos;
        dailyPoll = newTask.dailyPoll;
        expiresAt = newTask.expiresAt;
        quickTask = newTask.quickTask;
        bonusVideoRequired = newTask.bonusVideoRequired;
    }

    private void updateTaskWithBasicInfo(Map<String, Object> taskResponse) {
        // The response must contain a "campaign" map. Every unboxed value below must also be
        // present: rewardAmount, dailyPoll, bonusVideoRequired, isQuickTask, and both coordinates
        // when coordinates exist. Otherwise unboxing throws a NullPointerException.
        Map<String, Object> campaign = (Map<String, Object>) taskResponse.get("campaign");

        campaignParseId = (String) campaign.get("objectId");

        // parseId is assigned before updateTaskWithQuestions runs, so each parsed question
        // receives this task's ID through setTaskId.
        parseId = (String) taskResponse.get("objectId");
        address = (String) taskResponse.get("address");
        storeName = (String) taskResponse.get("locationName");
        city = (String) taskResponse.get("cityAddress");

        Map<String, Double> coordinates = (Map<String, Double>) taskResponse.get("coordinates");
        if (coordinates != null) {
            latitude = coordinates.get("latitude");
            longitude = coordinates.get("longitude");
        }

        auditType = (String) campaign.get("auditType");
        business = (String) campaign.get("businessName");
        examplePhotos = (List<String>) campaign.get("examplePhotos");
        tagLine = (String) campaign.get("tagLine");
        product = (String) campaign.get("productName");
        reward = (Double) campaign.get("rewardAmount");
        description = (String) campaign.get("summary");
        bannerImageUrl = (String) campaign.get("bannerImageUrl");
        dailyPoll = (Boolean) campaign.get("dailyPoll");
        examplePhotosUrl = (String) campaign.get("examplePhotosUrl");

        Map<String, String> businessIcon = (Map<String, String>) campaign.get("businessIcon");
        if (businessIcon != null) {
            businessLogo = businessIcon.get("url");
        }

        // The server sends expiry as epoch seconds. For example, 1.5e9 seconds times 1000 gives
        // 1.5e12 milliseconds for the Date constructor.
        Double expirationDate = (Double) campaign.get("expiresAt");
        if (expirationDate != null) {
            expiresAt = new Date((long) (expirationDate * 1000));
        }

        bonusVideoRequired = (Boolean) campaign.get("bonusVideoRequired");
        quickTask = (Boolean) campaign.get("isQuickTask");

        updateTaskWithQuestions(campaign);
    }

    private void updateTaskWithQuestions(Map<String, Object> campaign) {
        // With no "questions" key, the questions field stays null and every count stays 0.
        List<Map<String, Object>> rawQuestions = (List<Map<String, Object>>) campaign.get("questions");
        if (rawQuestions != null) {
            List<TaskQuestion> taskQuestions = new ArrayList<>();
            int photoCount = 0;
            int socialCount = 0;
            int otherCount = 0;

            for (Map<String, Object> rawQuestion : rawQuestions) {
                TaskQuestion taskQuestion = parseQuestion(rawQuestion);
                taskQuestions.add(taskQuestion);
                taskQuestion.setTaskId(parseId);

                // count the questions by type; unknown types count as other questions
                QuestionType questionType = QuestionType.fromString(taskQuestion.getType());
                if (questionType != null) {
                    switch (questionType) {
                        case PHOTO:
                            photoCount++;
                            break;
                        case STOPWATCH:
                        case CHOICE:
                            otherCount++;
                            break;
                        case NUMBER:
                            otherCount++;
                            break;
                        case PRICE:
                            otherCount++;
                            break;
                        case STRING:
                            otherCount++;
                            break;
                        case BOOLEAN:
                            otherCount++;
                            break;
                        case AB:
                            otherCount++;
                            break;
                    }
                } else {
                    otherCount++;
                }

            }
            // The list and counts are assigned only after the whole loop, so they describe the
            // same set of questions.
            this.questions = taskQuestions;
            this.photoQuestionCount = photoCount;
            this.socialQuestionCount = socialCount;
            this.otherQuestionCount = otherCount;
        }
    }

    private TaskQuestion parseQuestion(Map<String, Object> rawQuestion) {
        TaskQuestion taskQuestion = new TaskQuestion();

        // The question's class name becomes its type string, which QuestionType.fromString later
        // reads when counting.
        taskQuestion.setQuestionId((String) rawQuestion.get("objectId"));

        taskQuestion.setType((String) rawQuestion.get("className"));
        taskQuestion.setCurrency((String) rawQuestion.get("currency"));

        // a number question with a currency is treated as a price question
        if (taskQuestion.getCurrency() != null && taskQuestion.getType().equals(QuestionType.NUMBER.getValue())) {
            taskQuestion.setType(QuestionType.PRICE.getValue());
        }

        taskQuestion.setQuestion((String) rawQuestion.get("prompt"));

        Map<String, String> rawPhoto = (Map<String, String>) rawQuestion.get("photo");
        if (rawPhoto != null) {
            taskQuestion.setPhoto(rawPhoto.get("url"));
        }

        Boolean choiceOneOrMore = (Boolean) rawQuestion.get("choiceOneOrMore");
        if (choiceOneOrMore != null) {
            // The server flag means "one or more may be chosen", so it is inverted. If the flag is
            // absent, the TaskQuestion keeps its own default.
            taskQuestion.setSingleChoice(!choiceOneOrMore);
        }

        StringBuilder sb = new StringBuilder();
        List<String> rawPossibleAnswers = (List<String>) rawQuestion.get("possibleAnswers");
        if (rawPossibleAnswers != null) {
            for (String rawPossibleAnswer : rawPossibleAnswers) {
                sb.append(rawPossibleAnswer);
                sb.append(SPLIT_SEPARATOR);
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            taskQuestion.setPossibleAnswers(rawPossibleAnswers.toString());
        }

        taskQuestion.setSocialContent((String) rawQuestion.get("content"));
        taskQuestion.setSocialType((String) rawQuestion.get("type"));

        taskQuestion.setChoiceACaption((String) rawQuestion.get("choiceACaption"));
        taskQuestion.setChoiceBCaption((String) rawQuestion.get("choiceBCaption"));
        taskQuestion.setChoiceA((String) rawQuestion.get("choiceA"));
        taskQuestion.setChoiceB((String) rawQuestion.get("choiceB"));

        // previousQuestionId and appropriateValues feed the dependency check in
        // doesDependentQuestionHaveDependenciesSatisfied.
        Map<String, Object> rawDependency = (Map<String, Object>) rawQuestion.get("dependency");
        if (rawDependency != null) {
            taskQuestion.setDependencyQuestionID((String) rawDependency.get("previousQuestionId"));
            List<String> appropriateValues = (List<String>) rawDependency.get("appropriateValues");
            taskQuestion.setDependencyAppropriateAnswers(appropriateValues);
        }
        return taskQuestion;
    }

    /**
     * The app context and currency name come from the BaseApplication singleton, so the
     * application must be initialized before this is called. A null offerwallName throws on the
     * first equals.
     */
    public void updateOfferwallTaskForOfferwallName(String offerwallName) {
        this.offerwallName = offerwallName;
        Context context = BaseApplication.getAppContext();
        String currencyName = BaseApplication.getInstance().getVirtualCurrencyName();

        Random rand = new Random();
        // The cast to double applies before the division, so integer division is avoided.
        // nextInt(500) yields 0 to 499, so the reward ranges from 0.5 to 0.999. For example, a
        // draw of 123 gives 623 / 1000 = 0.623.
        reward = (double) (rand.nextInt(500) + 500) / 1000;

        if (this.offerwallName.equals("trialpay")) {
            // Most captions take the virtual currency name as a format argument; the video,
            // sweepstakes and trending entries do not.
            auditType = context.getString(R.string.new_task_type_third_party_trialpay, currencyName);
            business = context.getString(R.string.new_task_name_third_party_trialpay);
            tagLine = context.getString(R.string.new_task_tag_third_party_trialpay);
            bannerImageId = R.drawable.banner_trialpay;
        } else if (this.offerwallName.equals("supersonic")) {
            auditType = context.getString(R.string.new_task_type_third_party_supersonic, currencyName);
            business = context.getString(R.string.new_task_name_third_party_supersonic);
            tagLine = context.getString(R.string.new_task_tag_third_party_supersonic);
            bannerImageId = R.drawable.banner_supersonic;
        } else if (this.offerwallName.equals("aarki")) {
            auditType = context.getString(R.string.new_task_type_third_party_aarki, currencyName);
            business = context.getString(R.string.new_task_name_third_party_aarki);
            tagLine = context.getString(R.string.new_task_tag_third_party_aarki);
            bannerImageId = R.drawable.banner_aarki;
        } else if (this.offerwallName.equals("vungle")) {
            auditType = context.getString(R.string.new_task_type_third_party_watch_and_earn);
            business = context.getString(R.string.new_task_name_third_party_vungle);
            tagLine = context.getString(R.string.new_task_tag_third_party_vungle);
            bannerImageId = R.drawable.banner_vungle;
        } else if (this.offerwallName.equals("peanut")) {
            auditType = context.getString(R.string.new_task_type_third_party_peanut, currencyName);
            business = context.getString(R.string.new_task_name_third_party_peanut);
            tagLine = context.getString(R.string.new_task_tag_third_party_peanut);
            bannerImageId = R.drawable.banner_peanut;
        } else if (this.offerwallName.equals("nativex")) {
            auditType = context.getString(R.string.new_task_type_third_party_nativex, currencyName);
            business = context.getString(R.string.new_task_name_third_party_nativex);
            tagLine = context.getString(R.string.new_task_tag_third_party_nativex);
            bannerImageId = R.drawable.banner_nativex;
        } else if (this.offerwallName.equals("clicksmob")) {
            auditType = context.getString(R.string.new_task_type_third_party_clicksmob, currencyName);
            business = context.getString(R.string.new_task_name_third_party_clicksmob);
            tagLine = context.getString(R.string.new_task_tag_third_party_clicksmob);
            bannerImageId = R.drawable.banner_aarki;
        } else if (this.offerwallName.equals("cactusmedia")) {
            auditType = context.getString(R.string.new_task_type_third_party_cactusmedia, currencyName);
            business = context.getString(R.string.new_task_name_third_party_cactusmedia);
            tagLine = context.getString(R.string.new_task_tag_third_party_cactusmedia);
            bannerImageId = R.drawable.banner_cactusmedia;
        } else if (this.offerwallName.equals("personaly")) {
            auditType = context.getString(R.string.new_task_type_third_party_personaly, currencyName);
            business = context.getString(R.string.new_task_name_third_party_personaly);
            tagLine = context.getString(R.string.new_task_tag_third_party_personaly);
            bannerImageId = R.drawable.banner_personaly;
        } else if (this.offerwallName.equals("dailysweepstakes")) {
            auditType = context.getString(R.string.new_task_type_third_party_dailysweepstakes);
            business = context.getString(R.string.new_task_name_third_party_dailysweepstakes);
            tagLine = context.getString(R.string.new_task_tag_third_party_dailysweepstakes);
            bannerImageId = R.drawable.banner_dailysweepstakes;
        } else if (this.offerwallName.equals("watch_trending_videos")) {
            auditType = "Trending Videos";
            business = "Daily Dozen";
            tagLine = "New Videos Daily";
            bannerImageId = R.drawable.banner_trending_videos;
        } else {
            // An unrecognized name keeps the offerwall name but gets zero reward, and no captions
            // or banner are set.
            reward = 0;
        }
    }

}
