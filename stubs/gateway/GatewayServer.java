// Stand-in for the payment gateway (a billing service that is not rebuilt here). It serves HTTPS
// on 127.0.0.1 with the key of the standard JVM settings (javax.net.ssl.keyStore) and answers the
// paths the library posts to from what each request carries: card aliases, 3-D directory
// enrolment, tokens and mobile transactions. Malformed or refused requests get the gateway's
// error fields.
package gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.YearMonth;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

public class GatewayServer {
    private final HttpsServer server;
    private final AtomicLong nextTransactionId = new AtomicLong(260000000000001L);
    /** Issued tokens and their transactions. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** The token requests taken, in order. */
    private final List<JsonObject> tokenRequests = new CopyOnWriteArrayList<>();
    /** Issued card aliases and their numbers. */
    private final Map<String, String> aliases = new ConcurrentHashMap<>();
    /** Started registrations and their merchants. */
    private final Map<String, String> registrations = new ConcurrentHashMap<>();
    /** Mobile transaction answers by idempotency key. */
    private final Map<String, String> mobileAnswers = new ConcurrentHashMap<>();

    public GatewayServer() throws IOException, GeneralSecurityException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/XML_AliasGateway.jsp", exchange -> xml(exchange, this::alias));
        server.createContext("/XML_3DdirectoryAcs.jsp", exchange -> xml(exchange, this::directory));
        server.createContext("/XML_3DdirectoryRegistrations.jsp", exchange -> xml(exchange, this::directory));
        server.createContext("/XML_StartRegistration.jsp", exchange -> xml(exchange, this::startRegistration));
        server.createContext("/XML_MonitorRegistration.jsp", exchange -> xml(exchange, this::monitorRegistration));
        server.createContext("/v1/transactions/token", this::token);
        server.createContext("/v1/transactions/mobile/", this::mobile);
        server.createContext("/v1/transactions/googlepay", this::googlePay);
        server.createContext("/v1/transactions/klarna", this::klarna);
        server.createContext("/v1/dcc", this::dcc);
        server.start();
    }

    public String baseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public List<JsonObject> tokenRequests() {
        return tokenRequests;
    }

    public void stop() {
        server.stop(0);
    }

    private String newTransactionId() {
        return String.valueOf(nextTransactionId.getAndIncrement());
    }

    private interface XmlAnswer {
        String answer(Document request);
    }

    private void xml(HttpExchange exchange, XmlAnswer answer) throws IOException {
        String body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            body = answer.answer(factory.newDocumentBuilder().parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes())));
        } catch (Exception e) {
            body = xmlError("2000", "invalid request", String.valueOf(e.getMessage()), newTransactionId(), null);
        }
        send(exchange, 200, "text/xml", body);
    }

    private String alias(Document request) {
        String merchantId = attribute(request, "body", "merchantId");
        String number = text(request, "cardno");
        String transactionId = newTransactionId();
        if (merchantId.isEmpty()) {
            return xmlError("2021", "missing value", "merchantId", transactionId, null);
        }
        if (!luhnValid(number)) {
            return xmlError("2022", "invalid value", "cardno", transactionId, null);
        }
        YearMonth expiry = YearMonth.of(2000 + Integer.parseInt(text(request, "expy")), Integer.parseInt(text(request, "expm")));
        if (expiry.isBefore(YearMonth.now())) {
            return xmlError("1403", "declined", "card expired", transactionId, "54");
        }
        aliases.put(aliasOf(number), number);
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><aliasCCResponse><aliasCC>" + aliasOf(number)
                + "</aliasCC><maskedCC>" + number.substring(0, 6) + "xxxxxx" + number.substring(number.length() - 4)
                + "</maskedCC><uppTransactionId>" + transactionId + "</uppTransactionId></aliasCCResponse>";
    }

    /** Visa and Mastercard cards (and their aliases) take part in 3-D Secure. */
    private String directory(Document request) {
        String merchantId = attribute(request, "body", "merchantId");
        String card = text(request, "cardno").isEmpty() ? text(request, "aliasCC") : text(request, "cardno");
        String transactionId = newTransactionId();
        if (merchantId.isEmpty() || card.isEmpty()) {
            return xmlError("2021", "missing value", merchantId.isEmpty() ? "merchantId" : "cardno", transactionId, null);
        }
        boolean enrolled = card.startsWith("4") || card.startsWith("5");
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><directory3dServiceResponse><enrolled>" + (enrolled ? "Y" : "N")
                + "</enrolled><uppTransactionId>" + transactionId + "</uppTransactionId></directory3dServiceResponse>";
    }

    private String startRegistration(Document request) {
        String merchantId = text(request, "merchantId");
        String transactionId = newTransactionId();
        if (merchantId.isEmpty() || text(request, "refno").isEmpty()) {
            return xmlError("2021", "missing value", merchantId.isEmpty() ? "merchantId" : "refno", transactionId, null);
        }
        registrations.put(transactionId, merchantId);
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><StartRegistrationResponse><uppTransactionId>" + transactionId
                + "</uppTransactionId><token>" + aliasOf("registration" + transactionId) + "</token></StartRegistrationResponse>";
    }

    /** A registration is complete when it was started for the same merchant. */
    private String monitorRegistration(Document request) {
        String transactionId = text(request, "transactionId");
        if (!text(request, "merchantId").equals(registrations.get(transactionId))) {
            return xmlError("2022", "invalid value", "transactionId", transactionId, null);
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MonitorRegistrationResponse><uppTransactionId>" + transactionId
                + "</uppTransactionId><status>success</status></MonitorRegistrationResponse>";
    }

    private void token(HttpExchange exchange) throws IOException {
        JsonObject request = json(exchange);
        if (request == null || text(request, "merchantId").isEmpty() || text(request, "currency").isEmpty()
                || !request.has("amount") || request.get("amount").getAsLong() < 0) {
            send(exchange, 400, "application/json", jsonError("2021", "missing value", "merchantId, currency or amount", newTransactionId()));
            return;
        }
        tokenRequests.add(request);
        JsonObject answer = new JsonObject();
        JsonArray allowed = request.has("paymentMethods") ? request.getAsJsonArray("paymentMethods") : new JsonArray();
        String method = text(request, "paymentMethod");
        if (!allowed.isEmpty() && !allowed.contains(JsonParser.parseString('"' + method + '"'))) {
            answer.addProperty("error", "Payment method " + method + " is not allowed for this transaction.");
        } else {
            String transactionId = newTransactionId();
            String token = aliasOf(transactionId + method);
            tokens.put(token, transactionId);
            answer.addProperty("transactionId", transactionId);
            answer.addProperty("token", token);
        }
        send(exchange, 200, "application/json", answer.toString());
    }

    private void mobile(HttpExchange exchange) throws IOException {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String key = exchange.getRequestHeaders().getFirst("Idempotency-Key");
        String transactionId = tokens.get(authorization.replaceFirst("^Bearer ", ""));
        if (transactionId == null) {
            send(exchange, 401, "application/json", jsonError("1401", "unauthorized", "unknown access token", null));
        } else if (key == null || key.isEmpty()) {
            send(exchange, 400, "application/json", jsonError("2021", "missing value", "Idempotency-Key", transactionId));
        } else {
            JsonObject answer = new JsonObject();
            answer.addProperty("transactionId", transactionId);
            answer.addProperty("status", "authorized");
            send(exchange, 200, "application/json", mobileAnswers.computeIfAbsent(key, k -> answer.toString()));
        }
    }

    /** A Google Pay token is the signed JSON that Google Pay tokenizes a card into. */
    private void googlePay(HttpExchange exchange) throws IOException {
        JsonObject request = json(exchange);
        JsonObject token = null;
        try {
            token = request == null ? null : JsonParser.parseString(text(request, "token")).getAsJsonObject();
        } catch (RuntimeException e) {
            // not a token
        }
        if (token == null || text(token, "signature").isEmpty() || text(token, "signedMessage").isEmpty()
                || text(token, "protocolVersion").isEmpty()) {
            send(exchange, 400, "application/json", jsonError("1403", "declined", "invalid Google Pay token", newTransactionId()));
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("transactionId", newTransactionId());
        send(exchange, 200, "application/json", answer.toString());
    }

    /** A Klarna session: larger amounts are paid over time, others later. */
    private void klarna(HttpExchange exchange) throws IOException {
        JsonObject request = json(exchange);
        if (request == null || text(request, "merchantId").isEmpty() || text(request, "currency").isEmpty()
                || !request.has("amount") || request.get("amount").getAsLong() <= 0) {
            send(exchange, 400, "application/json", jsonError("2021", "missing value", "merchantId, currency or amount", newTransactionId()));
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("clientToken", aliasOf("klarna" + newTransactionId()));
        answer.addProperty("categories", request.get("amount").getAsLong() >= 10000 ? "pay_over_time" : "pay_later");
        send(exchange, 200, "application/json", answer.toString());
    }

    /**
     * Currency conversion for a card, by number or by an alias it issued: Visa cards are offered
     * USD and Mastercard cards EUR, quoted for 100.00 CHF at the day's rate and a 3.5 % markup.
     */
    private void dcc(HttpExchange exchange) throws IOException {
        JsonObject request = json(exchange);
        if (request == null || text(request, "merchantId").isEmpty()) {
            send(exchange, 400, "application/json", jsonError("2021", "missing value", "merchantId", newTransactionId()));
            return;
        }
        String number = text(request, "cardNumber").isEmpty() ? aliases.getOrDefault(text(request, "aliasCC"), "") : text(request, "cardNumber");
        JsonObject answer = new JsonObject();
        answer.addProperty("transactionId", newTransactionId());
        String currency = number.startsWith("4") ? "USD" : number.startsWith("5") ? "EUR" : null;
        if (currency != null) {
            // The rates and the 3.5 markup are fixed here, and the quote is always for 10000 minor
            // units, so every card starting with 4 gets 10000 × 1.1234 × 1.035 = 11627.19, rounded
            // to 11627 USD minor units, and every card starting with 5 gets 10822 EUR, unlike a
            // live conversion service, whose rates change.
            double rate = currency.equals("USD") ? 1.1234 : 1.0456;
            answer.addProperty("dccCurrency", currency);
            answer.addProperty("dccAmount", Math.round(10000 * rate * 1.035));
            answer.addProperty("dccRate", String.valueOf(rate));
            answer.addProperty("dccMarkupPercentage", "3.5");
        }
        send(exchange, 200, "application/json", answer.toString());
    }

    private static String xmlError(String code, String message, String detail, String transactionId, String acqErrorCode) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><errorResponse><errorCode>" + code + "</errorCode><errorMessage>"
                + message + "</errorMessage><errorDetail>" + detail + "</errorDetail>"
                + (acqErrorCode == null ? "" : "<acqErrorCode>" + acqErrorCode + "</acqErrorCode>")
                + "<uppTransactionId>" + transactionId + "</uppTransactionId></errorResponse>";
    }

    private static String jsonError(String code, String message, String detail, String transactionId) {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", code);
        error.addProperty("errorMessage", message);
        error.addProperty("errorDetail", detail);
        error.addProperty("transactionId", transactionId);
        return error.toString();
    }

    private static JsonObject json(HttpExchange exchange) throws IOException {
        try {
            JsonElement element = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String text(Document document, String tag) {
        NodeList nodes = document.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    private static String attribute(Document document, String tag, String name) {
        NodeList nodes = document.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : ((Element) nodes.item(0)).getAttribute(name);
    }

    private static boolean luhnValid(String number) {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        return sum % 10 == 0;
    }

    /** A stable alias of a value: sixteen digits of its SHA-256. */
    private static String aliasOf(String value) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder alias = new StringBuilder("70");
            for (int i = 0; alias.length() < 16; i++) {
                alias.append((hash[i] & 0xff) % 10);
            }
            return alias.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
