/*
 * Holds the outcome of a card payment as the terminal, card and transaction data the device
 * reported, plus the device receipt text and a duration. The class has no setters, so its fields
 * change only through the constructors. Both constructors end in the same field assignment, and
 * the shorter one supplies a document number of zero. Equality and hashing cover the transaction
 * data but not the receipt or duration, while toString prints every field.
 */
package ru.torteza.pos;

import java.util.Date;
import java.util.Objects;

/**
 * Card payment result.
 */
public class CardPaymentResult {
    /**
     * Terminal code
     */
    private String terminal;

    private String pan;

    private String cardName;

    private int cardType;
    /**
     * Authorisation code
     */
    private final String authCode;
    /**
     * Merchant code
     */
    private final String merchant;
    /**
     * Reference code
     */
    private final String refNum;

    private final Date txnDate;

    private final int docNum;
    /**
     * Device specific receipt string
     */
    private final String receipt;

    private final long duration;

    /**
     * Create card result
     *
     * @param terminal  Terminal code
     * @param pan       PAN string (optional)
     * @param authCode  Authorisation code (optional)
     * @param merchant  Merchant name or code (optional)
     * @param refNum    Reference number (optional)
     * @param txnDate   Transaction date (optional)
     * @param receipt   Device specific receipt (optional)
     * @param duration  (optional)
     */
    public CardPaymentResult(String terminal, String pan, String cardName, int cardType, String authCode, String merchant, String refNum, Date txnDate, String receipt, long duration) {
        // Delegates with docNum 0, so a result built this way equals only results whose docNum is
        // also 0.
        this(terminal, pan, cardName, cardType, authCode, merchant, refNum, txnDate, 0, receipt, duration);
    }

    /**
     * Stores every argument as given, with no checks or copying. Any reference field may be null,
     * which equals and hashCode handle through Objects.equals and Objects.hash.
     */
    public CardPaymentResult(String terminal, String pan, String cardName, int cardType, String authCode, String merchant, String refNum, Date txnDate, int docNum, String receipt, long duration) {
        this.terminal = terminal;
        this.pan = pan;
        this.cardName = cardName;
        this.cardType = cardType;
        this.authCode = authCode;
        this.merchant = merchant;
        this.refNum = refNum;
        this.txnDate = txnDate;
        this.docNum = docNum;
        this.receipt = receipt;
        this.duration = duration;
    }

    public String getTerminal() {
        return terminal;
    }

    public String getPan() {
        return pan;
    }

    public String getCardName() {
        return cardName;
    }

    public int getCardType() {
        return cardType;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getMerchant() {
        return merchant;
    }

    public String getRefNum() {
        return refNum;
    }

    /**
     * Returns the stored Date instance itself, so a caller that changes it also changes this
     * result.
     */
    public Date getTxnDate() {
        return txnDate;
    }

    public int getDocNum() {
        return docNum;
    }

    public String getReceipt() {
        return receipt;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CardPaymentResult that = (CardPaymentResult) o;
        // Compares cardType and docNum, then the seven reference fields null-safely. Receipt and
        // duration are left out, so two results that differ only in those are equal.
        return cardType == that.cardType &&
                Objects.equals(terminal, that.terminal) &&
                Objects.equals(pan, that.pan) &&
                Objects.equals(cardName, that.cardName) &&
                Objects.equals(authCode, that.authCode) &&
                Objects.equals(merchant, that.merchant) &&
                Objects.equals(refNum, that.refNum) &&
                Objects.equals(txnDate, that.txnDate) &&
                docNum == that.docNum;
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields that equals compares, leaving out docNum, so equal objects
        // always hash alike. Results that differ only in docNum share a hash.
        return Objects.hash(terminal, pan, cardName, cardType, authCode, merchant, refNum, txnDate);
    }

    @Override
    public String toString() {
        // Prints every field, including the receipt and duration that equals ignores.
        return "CardPaymentResult{" +
                "terminal='" + terminal + '\'' +
                ", pan='" + pan + '\'' +
                ", cardName='" + cardName + '\'' +
                ", cardType=" + cardType +
                ", authCode='" + authCode + '\'' +
                ", merchant='" + merchant + '\'' +
                ", refNum='" + refNum + '\'' +
                ", txnDate=" + txnDate +
                ", docNum=" + docNum +
                ", receipt=" + receipt +
                ", duration=" + duration +
                '}';
    }
}
