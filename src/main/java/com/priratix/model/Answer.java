/*
 * A serializable value bean for one answer with a getter and setter per field, except notFound,
 * which has only a getter, and the two social ids, which have only setters.
 */
package com.priratix.model;

import java.io.Serializable;

/**
 * The user's answer to one TaskQuestion. Number and price fields hold -1 until a value is
 * entered. The dependency answer is what dependent questions compare with their appropriate
 * answers.
 */
public class Answer implements Serializable {

    /**
     * Java serialization checks this id when reading, so a stream written with a different id
     * fails to deserialize.
     */
    private static final long serialVersionUID = 0L;
    private String dependencyAnswer;
    /**
     * There is no setter here, so a newly built Answer always starts with false.
     */
    private boolean notFound;
    private boolean yes;
    private String stringAnswer;
    private String answers;
    /**
     * Because -1 marks no entry, an entered value of -1 reads the same as an empty answer, while 0
     * is a real value.
     */
    private double number = -1;
    private double regularPrice = -1;
    private double salePrice = -1;
    private double quantityPrice = -1;
    private String photoPath;
    private String photoThumbnail;
    private String photoAttachmentParseId;
    private String userSocialId;
    private String socialPostId;

    public String getDependencyAnswer() {
        return dependencyAnswer;
    }

    /**
     * The value is matched with List.contains, which uses case-sensitive equals. For example, a
     * dependent question listing "Yes" stays hidden when this is set to "yes".
     */
    public void setDependencyAnswer(String dependencyAnswer) {
        this.dependencyAnswer = dependencyAnswer;
    }

    /**
     * True when the user reported the item as not found; the answer is then submitted as null.
     */
    public boolean isNotFound() {
        return notFound;
    }

    public boolean isYes() {
        return yes;
    }

    public void setYes(boolean yes) {
        this.yes = yes;
    }

    public String getStringAnswer() {
        return stringAnswer;
    }

    public void setStringAnswer(String stringAnswer) {
        this.stringAnswer = stringAnswer;
    }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }

    public double getNumber() {
        return number;
    }

    public void setNumber(double number) {
        this.number = number;
    }

    public double getRegularPrice() {
        return regularPrice;
    }

    public void setRegularPrice(double regularPrice) {
        this.regularPrice = regularPrice;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(double salePrice) {
        this.salePrice = salePrice;
    }

    public double getQuantityPrice() {
        return quantityPrice;
    }

    public void setQuantityPrice(double quantityPrice) {
        this.quantityPrice = quantityPrice;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoThumbnail() {
        return photoThumbnail;
    }

    public void setPhotoThumbnail(String photoThumbnail) {
        this.photoThumbnail = photoThumbnail;
    }

    public String getPhotoAttachmentParseId() {
        return photoAttachmentParseId;
    }

    public void setPhotoAttachmentParseId(String photoAttachmentParseId) {
        this.photoAttachmentParseId = photoAttachmentParseId;
    }

    /**
     * Nothing in this class reads either social id back, so they leave the object only through
     * serialization.
     */
    public void setUserSocialId(String userSocialId) {
        this.userSocialId = userSocialId;
    }

    public void setSocialPostId(String socialPostId) {
        this.socialPostId = socialPostId;
    }
}
