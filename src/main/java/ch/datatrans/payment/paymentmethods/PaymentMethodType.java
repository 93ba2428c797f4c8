package ch.datatrans.payment.paymentmethods;

import ch.datatrans.payment.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum PaymentMethodType {
    GOOGLE_PAY("PAY"),
    KLARNA("KLN"),
    MELRIVEL("MLV"),
    PAY_PAL("PAP"),
    // Cards, with the brands' public rules: digits, CVV length and where the number is spaced.
    VISA("VIS", 16, 3, Arrays.asList(4, 8, 12), R.drawable.dtpl_visa),
    MASTER_CARD("ECA", 16, 3, Arrays.asList(4, 8, 12), R.drawable.dtpl_mastercard),
    AMEX("AMX", 15, 4, Arrays.asList(4, 10), R.drawable.dtpl_amex);

    /** The gateway's code of the payment method. */
    private final String identifier;
    private final CardNumberLength numberLength;
    private final int cvvLength;
    private final List<Integer> numberSpaces;
    private final int logo;

    PaymentMethodType(String identifier) {
        this(identifier, 0, 0, Collections.emptyList(), 0);
    }

    PaymentMethodType(String identifier, int digits, int cvvLength, List<Integer> numberSpaces, int logo) {
        this.identifier = identifier;
        this.numberLength = new CardNumberLength.Unique(digits);
        this.cvvLength = cvvLength;
        this.numberSpaces = numberSpaces;
        this.logo = logo;
    }

    public String getIdentifier() {
        return identifier;
    }

    /** Cards can be paid in their own currency. */
    public boolean getDccAvailable() {
        return cvvLength > 0;
    }

    public CardNumberLength getNumberLength() {
        return numberLength;
    }

    public int getCvvLength() {
        return cvvLength;
    }

    public List<Integer> getNumberSpaces() {
        return numberSpaces;
    }

    /** The card brand's logo; other payment methods have none here. */
    public int getLogo() {
        return logo;
    }
}
