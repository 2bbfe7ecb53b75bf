package com.priratix.model;

import java.util.Date;

/**
 * One withdrawal of the user's history, filled by Gson from the API (dates in ISO 8601). A
 * withdrawal with an errored date was rejected, one with a processed date was paid, and any other
 * is pending. The natural order is by submitted date, oldest first.
 */
public class Withdrawal implements Comparable<Withdrawal> {

    private double amount;
    private String paymentType;
    private String paymentAccountEmail;
    private Date submittedDate;
    private Date processedDate;
    private Date erroredDate;
    private String errorReason;
    private int daysUntilPaid;

    public double getAmount() {
        return amount;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getPaymentAccountEmail() {
        return paymentAccountEmail;
    }

    public Date getSubmittedDate() {
        return submittedDate;
    }

    public Date getProcessedDate() {
        return processedDate;
    }

    public Date getErroredDate() {
        return erroredDate;
    }

    public String getErrorReason() {
        return errorReason;
    }

    public int getDaysUntilPaid() {
        return daysUntilPaid;
    }

    public boolean isError() {
        return erroredDate != null;
    }

    public boolean isPaid() {
        return processedDate != null;
    }

    @Override
    public int compareTo(Withdrawal another) {
        return submittedDate.compareTo(another.submittedDate);
    }
}
