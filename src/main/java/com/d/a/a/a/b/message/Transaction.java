/*
 * Describes a payment transaction as thirteen text fields and turns it into an outgoing UpMessage
 * of the transaction type. Companion.create builds one from a TransactionParameters object and
 * converts its non-text values to strings. toUpMessage then lists one argument per present field
 * in a fixed order. Six fields are required and seven are optional, and a null optional field is
 * left out of the message instead of being sent. The object is an immutable value with equality
 * and hash over all thirteen fields.
 */
package com.d.a.a.a.b.message;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import com.sdk.mobile.android.internal.data.scan.UpMessageProvider;
import com.priteRia.security.common.TransactionParameters;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class Transaction implements UpMessageProvider {
    /**
     * Static holder for the factory, called as Transaction.Companion.create(params).
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
    /**
     * Required fields are initiator, targetName, subjectAmount, subjectCurrency, express and time;
     * the other seven may be null.
     */
    private final String initiator;
    private final String targetName;
    private final String targetCountry;
    /**
     * The amount is kept as text, so the exact decimal form produced by create is what gets sent;
     * no arithmetic is done on it here.
     */
    private final String subjectAmount;
    private final String subjectCurrency;
    private final String variableSymbol;
    private final String specificSymbol;
    private final String constantSymbol;
    private final String note;
    private final String message;
    private final String express;
    private final String actionId;
    private final String time;

    /**
     * Null checks cover only the six required fields. A null optional field is stored as is and
     * later skipped by toUpMessage.
     */
    public Transaction(String initiator, String targetName, String targetCountry, String subjectAmount, String subjectCurrency, String variableSymbol, String specificSymbol, String constantSymbol, String note, String message, String express, String actionId, String time) {
        Intrinsics.checkParameterIsNotNull(initiator, "initiator");
        Intrinsics.checkParameterIsNotNull(targetName, "targetName");
        Intrinsics.checkParameterIsNotNull(subjectAmount, "subjectAmount");
        Intrinsics.checkParameterIsNotNull(subjectCurrency, "subjectCurrency");
        Intrinsics.checkParameterIsNotNull(express, "express");
        Intrinsics.checkParameterIsNotNull(time, "time");
        this.initiator = initiator;
        this.targetName = targetName;
        this.targetCountry = targetCountry;
        this.subjectAmount = subjectAmount;
        this.subjectCurrency = subjectCurrency;
        this.variableSymbol = variableSymbol;
        this.specificSymbol = specificSymbol;
        this.constantSymbol = constantSymbol;
        this.note = note;
        this.message = message;
        this.express = express;
        this.actionId = actionId;
        this.time = time;
    }

    /**
     * Produces between six and thirteen arguments. For example, if note is the only optional field
     * set, the list is initiator, target name, amount, currency, note, express, time: seven
     * entries.
     */
    @Override
    public UpMessage toUpMessage() {
        // Optional fields are only sent when present
        List<UpMessageArg> list = new ArrayList<>();
        list.add(new UpMessageArg(MessageField.TRANSACTION_INITIATOR.getObfuscation(), this.initiator));
        list.add(new UpMessageArg(MessageField.TRANSACTION_TARGET_NAME.getObfuscation(), this.targetName));
        String targetCountry = this.targetCountry;
        // This null test is needed because UpMessageArg rejects a null value, so a missing country
        // would throw instead of being left out.
        if(targetCountry != null) {
            list.add(new UpMessageArg(MessageField.TRANSACTION_TARGET_COUNTRY.getObfuscation(), targetCountry));
        }

        list.add(new UpMessageArg(MessageField.TRANSACTION_SUBJECT_AMOUNT.getObfuscation(), this.subjectAmount));
        list.add(new UpMessageArg(MessageField.TRANSACTION_SUBJECT_CURRENCY.getObfuscation(), this.subjectCurrency));
        String variableSymbol = this.variableSymbol;
        if(variableSymbol != null) {
            list.add(new UpMessageArg(MessageField.TRANSACTION_VARIABLE_SYMBOL.getObfuscation(), variableSymbol));
        }

        String specificSymbol = this.specificSymbol;
        if(specificSymbol != null) {
            list.add(new UpMessageArg(MessageField.TRANSACTION_SPECIFIC_SYMBOL.getObfuscation(), specificSymbol));
        }

        String constantSymbol = this.constantSymbol;
        if(constantSymbol != null) {
            list.add(new UpMessageArg(MessageField.TRANSACTION_CONSTANT_SYMBOL.getObfuscation(), constantSymbol));
        }

        String note = this.note;
        if(note != null) {
            list.add(new UpMessageArg(MessageField.TRANSACTION_NOTE.getObfuscation(), note));
        }

        String message = this.message;
        if(message != null) {
            list.add(new UpMessageArg(MessageField.TRANSACTION_MESSAGE.getObfuscation(), message));
        }

        // Express is required, so it is added unconditionally, after any note and message entries
        // and before any action id.
        list.add(new UpMessageArg(MessageField.TRANSACTION_EXPRESS.getObfuscation(), this.express));
        String actionId = this.actionId;
        if(actionId != null) {
            list.add(new UpMessageArg(MessageField.TRANSACTION_ACTION_ID.getObfuscation(), actionId));
        }

        // Time is always added last, so the final argument of every transaction message is the
        // time entry.
        list.add(new UpMessageArg(MessageField.TRANSACTION_TIME.getObfuscation(), this.time));
        return new UpMessage(MessageType.TRANSACTION.getObfuscation(), list);
    }

    public String toString() {
        return "Transaction(initiator=" + this.initiator + ", targetName=" + this.targetName + ", targetCountry=" + this.targetCountry + ", subjectAmount=" + this.subjectAmount + ", subjectCurrency=" + this.subjectCurrency + ", variableSymbol=" + this.variableSymbol + ", specificSymbol=" + this.specificSymbol + ", constantSymbol=" + this.constantSymbol + ", note=" + this.note + ", message=" + this.message + ", express=" + this.express + ", actionId=" + this.actionId + ", time=" + this.time + ")";
    }

    /**
     * Chains all thirteen fields in declaration order, multiplying by 31 at each step and adding
     * the field's hash, or 0 for null.
     */
    public int hashCode() {
        int result = this.initiator != null?this.initiator.hashCode():0;
        String field = this.targetName;
        result = result * 31 + (field != null?field.hashCode():0);
        field = this.targetCountry;
        result = result * 31 + (field != null?field.hashCode():0);
        field = this.subjectAmount;
        result = result * 31 + (field != null?field.hashCode():0);
        field = this.subjectCurrency;
        result = result * 31 + (field != null?field.hashCode():0);
        field = this.variableSymbol;
        result = result * 31 + (field != null?field.hashCode():0);
        field = this.specificSymbol;
        result = result * 31 + (field != null?field.hashCode():0);
        field = this.constantSymbol;
        result = result * 31 + (field != null?field.hashCode():0);
        field = this.note;
        result = result * 31 + (field != null?field.hashCode():0);
        field = this.message;
        result = result * 31 + (field != null?field.hashCode():0);
        field = this.express;
        result = result * 31 + (field != null?field.hashCode():0);
        field = this.actionId;
        result = result * 31 + (field != null?field.hashCode():0);
        field = this.time;
        return result * 31 + (field != null?field.hashCode():0);
    }

    public boolean equals(Object o) {
        if(this != o) {
            if(o instanceof Transaction) {
                Transaction other = (Transaction)o;
                // Compares all thirteen fields with null-safe equality and stops at the first
                // difference. Two transactions that differ only in whether an optional field is
                // null or present are unequal.
                if(Intrinsics.areEqual(this.initiator, other.initiator) && Intrinsics.areEqual(this.targetName, other.targetName) && Intrinsics.areEqual(this.targetCountry, other.targetCountry) && Intrinsics.areEqual(this.subjectAmount, other.subjectAmount) && Intrinsics.areEqual(this.subjectCurrency, other.subjectCurrency) && Intrinsics.areEqual(this.variableSymbol, other.variableSymbol) && Intrinsics.areEqual(this.specificSymbol, other.specificSymbol) && Intrinsics.areEqual(this.constantSymbol, other.constantSymbol) && Intrinsics.areEqual(this.note, other.note) && Intrinsics.areEqual(this.message, other.message) && Intrinsics.areEqual(this.express, other.express) && Intrinsics.areEqual(this.actionId, other.actionId) && Intrinsics.areEqual(this.time, other.time)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public static final class Companion {
        /**
         * The marker argument is not used.
         */
        public Companion(DefaultConstructorMarker marker) {
        }

        /**
         * Builds a transaction from parameters, turning express and time into text with
         * String.valueOf and the amount into plain decimal text, never exponent form.
         */
        public final Transaction create(TransactionParameters params) {
            Intrinsics.checkParameterIsNotNull(params, "params");
            Transaction transaction;
            // Amount example: the text "100.0" becomes a BigDecimal of 100.0, stripTrailingZeros
            // gives 1E+2, and toPlainString yields "100"; "12.50" gives "12.5". Text that is not a
            // decimal number, such as "NaN", makes the BigDecimal constructor throw
            // NumberFormatException. A null action id stays null, so toUpMessage omits it.
            transaction = new Transaction(params.getInitiator(), params.getTarget().getName(), params.getTarget().getCountry(), new BigDecimal(String.valueOf(params.getSubject().getAmount())).stripTrailingZeros().toPlainString(), params.getSubject().getCurrency(), params.getVariableSymbol(), params.getSpecificSymbol(), params.getConstantSymbol(), params.getNote(), params.getMessage(), String.valueOf(params.getExpress()), params.getActionId() == null?null:String.valueOf(params.getActionId()), String.valueOf(params.getTime()));
            return transaction;
        }
    }
}
