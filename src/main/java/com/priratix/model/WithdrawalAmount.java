package com.priratix.model;

/**
 * One choice of the withdrawal amount picker: the whole-dollar amount and its formatted label.
 */
public class WithdrawalAmount {

    private int amount;
    private String label;

    public WithdrawalAmount(int amount, String label) {
        this.amount = amount;
        this.label = label;
    }

    public double getAmount() {
        return amount;
    }
}
