package ch.datatrans.payment.paymentmethods;

public enum PaymentMethodType {
    GOOGLE_PAY,
    KLARNA,
    MELRIVEL,
    PAY_PAL
}
