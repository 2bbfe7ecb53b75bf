package com.priratix.model;

import java.io.Serializable;
import java.util.List;

/**
 * One question of a task, parsed by BaseTask from the campaign map or filled by Gson. The type is
 * the question's Parse class name (see QuestionType). The answer is kept with the question.
 */
public class TaskQuestion implements Serializable {

    private static final long serialVersionUID = 0L;
    private String questionId;
    private String taskId;
    private String type;
    private String currency;
    private String question;
    private String photo;
    private boolean singleChoice = true;
    /**
     * In List.toString form, for example "[Red, Blue]".
     */
    private String possibleAnswers;
    private String socialContent;
    private String socialType;
    private String choiceACaption;
    private String choiceBCaption;
    private String choiceA;
    private String choiceB;
    private String dependencyQuestionID;
    private List<String> dependencyAppropriateAnswers;
    private Answer answer;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public boolean isMultipleChoice() {
        return !singleChoice;
    }

    public void setSingleChoice(boolean singleChoice) {
        this.singleChoice = singleChoice;
    }

    public String getPossibleAnswers() {
        return possibleAnswers;
    }

    public void setPossibleAnswers(String possibleAnswers) {
        this.possibleAnswers = possibleAnswers;
    }

    public String getSocialContent() {
        return socialContent;
    }

    public void setSocialContent(String socialContent) {
        this.socialContent = socialContent;
    }

    public void setSocialType(String socialType) {
        this.socialType = socialType;
    }

    public String getChoiceACaption() {
        return choiceACaption;
    }

    public void setChoiceACaption(String choiceACaption) {
        this.choiceACaption = choiceACaption;
    }

    public String getChoiceBCaption() {
        return choiceBCaption;
    }

    public void setChoiceBCaption(String choiceBCaption) {
        this.choiceBCaption = choiceBCaption;
    }

    public String getChoiceA() {
        return choiceA;
    }

    public void setChoiceA(String choiceA) {
        this.choiceA = choiceA;
    }

    public String getChoiceB() {
        return choiceB;
    }

    public void setChoiceB(String choiceB) {
        this.choiceB = choiceB;
    }

    public String getDependencyQuestionID() {
        return dependencyQuestionID;
    }

    public void setDependencyQuestionID(String dependencyQuestionID) {
        this.dependencyQuestionID = dependencyQuestionID;
    }

    public List<String> getDependencyAppropriateAnswers() {
        return dependencyAppropriateAnswers;
    }

    public void setDependencyAppropriateAnswers(List<String> dependencyAppropriateAnswers) {
        this.dependencyAppropriateAnswers = dependencyAppropriateAnswers;
    }

    /**
     * Created on first use, so every question has an answer for the screens to fill in.
     */
    public Answer getAnswer() {
        if (answer == null) {
            answer = new Answer();
        }
        return answer;
    }

    /**
     * Every answer screen sets a dependency answer when it saves, so a question counts as answered
     * once it has one.
     */
    public boolean isAnswered() {
        return getAnswer().getDependencyAnswer() != null;
    }
}
