/*
 * Backend stand-in (README, "Backend stand-in"): the routes of the REST backend that the SDK calls, working on
 * an in-memory store seeded from seed.json. Accounts, passwords and sessions; receipts with their photos,
 * statuses, drafts and updates; EAN checks; tickets; wishlist and shopping list; balance, instruments and
 * payouts; push registration and settings. Compiled for the tests and the start command only.
 *
 * Replies are one JSON object with the payload under the keys the SDK reads; errors are a non-2xx status with
 * {errorCode, errorMessage}: 401/4010 without a session, 4030 bad credentials, 4043 unknown social identity,
 * 4057 wrong old password (and 401/5030 from BackendServer while the app is blocked).
 */
package com.torvifen.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Serves each request by matching its method and route, then reads or changes one JSON tree that
 * reset deep-copies from the seed, so changes last until the next reset. Session tokens map to
 * account objects inside that tree, and me turns an unknown or guest token into a 401 ApiError.
 * New users, receipts, rewards, payouts, instruments and tickets take their ids from one counter
 * that reset sets back to 100. Uploaded photos sit in a map keyed by receipt id and position, and
 * photo draws a grey image for a seeded image id with no upload.
 */
class BackendStore {

    static class ApiError extends RuntimeException {
        final int status;
        final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(JsonObject o) {
            return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply error(ApiError e) {
            JsonObject o = new JsonObject();
            o.addProperty("errorCode", e.code);
            o.addProperty("errorMessage", e.getMessage());
            return new Reply(e.status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Profile keys that registration and user/update write into the account's user. */
    private static final String[] PROFILE = {"firstName", "lastName", "userDescription", "username", "fiscalCode",
            "province", "documentNumber", "documentType", "city", "address", "gender", "birthDate",
            "checkPrivacy1", "checkPrivacy2", "checkPrivacy3", "checkCollection"};

    private final String baseUrl;
    private final String apiVersion;
    private final String guestToken;
    private final JsonObject seed;

    private JsonObject data;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private int next;

    BackendStore(String baseUrl, String apiVersion, String guestToken, String seedText) {
        this.baseUrl = baseUrl;
        this.apiVersion = apiVersion;
        this.guestToken = guestToken;
        // ${baseUrl} in the seed stands for this server's base URL (photo links under .../openImage/...)
        this.seed = JsonParser.parseString(seedText.replace("${baseUrl}", baseUrl)).getAsJsonObject();
        reset();
    }

    void reset() {
        data = seed.deepCopy();
        sessions.clear();
        photos.clear();
        next = 100;
    }

    void expireSessions() {
        sessions.clear();
    }

    Reply handle(BackendServer.Request r) {
        String route = r.route;
        if (route.startsWith("receipt/openImage/")) {
            return photo(route.substring("receipt/openImage/".length()));
        }
        if (route.startsWith("media/")) {
            return picture(route.substring("media/".length()));
        }
        switch (r.method + " " + route) {
            // user and session
            case "GET user/authentication": return Reply.json(login(r));
            case "POST user/techLogin": return Reply.json(techLogin(r.data()));
            case "GET user/logout": sessions.remove(r.header("ubl-Id-User-Session")); return ok();
            case "GET user": return Reply.json(wrap("user", me(r).getAsJsonObject("user")));
            case "GET user/member": return Reply.json(wrap("member", member(me(r))));
            case "GET user/flashinfo": return Reply.json(flashInfo(r));
            case "POST user/registration": register(r, r.data()); return ok();
            case "POST user/update": copy(r.data(), me(r).getAsJsonObject("user"), PROFILE); return ok();
            case "POST user/password/update": updatePassword(me(r), r.data()); return ok();
            case "POST user/password/reset": resetPassword(r.data()); return ok();
            case "POST user/registerAdv": me(r).add("advertising", r.data()); return ok();
            // push
            case "GET pushnotification": return Reply.json(meta(me(r).getAsJsonObject("push").deepCopy()));
            case "POST pushnotification/configure": configurePush(me(r), r.data()); return ok();
            case "POST pushnotification/register": registerPush(r); return ok();
            // shop window
            case "GET brand": return Reply.json(wrap("brand", byId("brands", r.query("id"), "Marca")));
            case "GET brand/list": return Reply.json(list("brands", data.get("brands")));
            case "GET category": return Reply.json(wrap("categoryId", byId("categories", r.query("id"), "Categoria")));
            case "GET category/list": return Reply.json(list("categories", data.get("categories")));
            case "GET promotion/list": return Reply.json(list("promotions", data.get("promotions")));
            case "GET promotion": return Reply.json(wrap("promotion", byId("promotions", r.query("id"), "Promozione")));
            case "POST promotion/checkEan": me(r); return Reply.json(checkEan(r.data()));
            case "GET news/list": return Reply.json(list("notifications", data.get("news")));
            case "GET news": return Reply.json(wrap("notification", byId("news", r.query("id"), "Notizia")));
            // wishlist and shopping list: what is posted comes back as it was
            case "GET wishlist": return Reply.json(meta(lists(me(r), "wishlist", "promotions", "categories", "brands")));
            case "POST wishlist": me(r).add("wishlist", r.data()); return ok();
            case "GET shoppinglist": return Reply.json(meta(lists(me(r), "shoppinglist", "promotions", "categories", "brands", "otherProducts")));
            case "POST shoppinglist": me(r).add("shoppinglist", r.data()); return ok();
            // receipts
            case "GET receipt/list": return Reply.json(receiptList(me(r), r));
            case "GET receipt": return Reply.json(wrap("receipt", find(me(r).getAsJsonArray("receipts"), r.query("id"), "Scontrino")));
            case "POST receipt/update": updateReceipt(me(r), r.data()); return ok();
            case "POST receipt": return Reply.json(wrap("receipt", newReceipt(me(r))));
            case "POST receipt/serverPhoto": addPhoto(me(r), r); return ok();
            // redeem
            case "GET redeem/list": return Reply.json(redeemList(me(r), r));
            case "GET redeem": return Reply.json(wrap("redeem", find(me(r).getAsJsonArray("redeems"), r.query("id"), "Richiesta")));
            case "POST redeem": redeem(me(r), r.data()); return ok();
            case "GET redeem/instr/list": return Reply.json(list("paymentInstruments", me(r).get("paymentInstruments")));
            case "POST redeem/instr": updateInstruments(me(r), r.data()); return ok();
            // support
            case "GET ticket/list": return Reply.json(list("tickets", me(r).get("tickets")));
            case "GET ticket": return Reply.json(wrap("ticket", find(me(r).getAsJsonArray("tickets"), r.query("id"), "Ticket")));
            case "POST ticket/open": return Reply.json(openTicket(me(r), r.data()));
            case "POST ticket/update": return Reply.json(updateTicket(me(r), r.data()));
            case "GET ticket/causal/list": return Reply.json(list("causal", data.get("causals")));
            // texts and option lists
            case "GET regulation/faq": return text("faq");
            case "GET regulation/privacy": return text("privacy");
            case "GET regulation/regulation": return text("regulation");
            case "GET utility/province/list": return Reply.json(list("optionList", data.get("provinces")));
            case "GET utility/store/list": return Reply.json(list("optionList", data.get("stores")));
            default: throw new ApiError(404, 4040, "Servizio non trovato: " + r.method + " " + route);
        }
    }

    // ---- user and session ----

    private JsonObject login(BackendServer.Request r) {
        String type = r.header("ubl-Type-Auth");
        if (type.isEmpty() || type.equals("TFT")) {
            String basic = r.header("Authorization").replaceFirst("^Basic ", "");
            String pair;
            try {
                pair = new String(Base64.getDecoder().decode(basic), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                pair = "";
            }
            int colon = pair.indexOf(':');
            JsonObject account = colon < 0 ? null : byUsername(pair.substring(0, colon));
            if (account == null || !str(account, "password").equals(pair.substring(colon + 1))) {
                throw new ApiError(403, 4030, "E-mail o password non corretti");
            }
            return session(account);
        }
        String id = r.header("ubl-User-ID");
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject social = e.getAsJsonObject().getAsJsonObject("social");
            // the app logs in with the e-mail as ubl-User-ID and registers with the provider's id: either matches
            if (social != null && str(social, "type").equals(type) && !id.isEmpty()
                    && (str(social, "id").equals(id) || username(e.getAsJsonObject()).equalsIgnoreCase(id))) {
                return session(e.getAsJsonObject());
            }
        }
        throw new ApiError(404, 4043, "Utente non registrato: completa la registrazione");
    }

    private JsonObject techLogin(JsonObject request) {
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject tech = e.getAsJsonObject().getAsJsonObject("tech");
            if (tech != null && str(tech, "clientId").equals(str(request, "clientId"))
                    && str(tech, "serverId").equals(str(request, "serverId"))) {
                return session(e.getAsJsonObject());
            }
        }
        throw new ApiError(403, 4030, "Credenziali tecniche non valide");
    }

    /** A new session for the account: the only reply that carries idUserSession and userId. */
    private JsonObject session(JsonObject account) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        JsonObject o = meta(new JsonObject());
        o.addProperty("idUserSession", token);
        o.addProperty("userId", str(account.getAsJsonObject("user"), "id"));
        o.add("user", account.getAsJsonObject("user"));
        return o;
    }

    /** The account of the calling session; 401/4010 for the guest token or an unknown one. */
    private JsonObject me(BackendServer.Request r) {
        String token = r.header("ubl-Id-User-Session");
        JsonObject account = token.equals(guestToken) ? null : sessions.get(token);
        if (account == null) {
            throw new ApiError(401, 4010, "Sessione non valida: accedi di nuovo");
        }
        return account;
    }

    private JsonObject optionalMe(BackendServer.Request r) {
        try {
            return me(r);
        } catch (ApiError e) {
            return null;
        }
    }

    private void register(BackendServer.Request r, JsonObject reg) {
        String username = str(reg, "username");
        if (username.isEmpty()) {
            throw new ApiError(400, 4000, "Indica l'e-mail");
        }
        if (byUsername(username) != null) {
            throw new ApiError(409, 4090, "Esiste già un utente con questa e-mail");
        }
        String id = "U" + next++;
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("checkCollection", false);
        copy(reg, user, PROFILE);
        user.addProperty("isActive", true);
        user.addProperty("subscribeDate", now());
        user.addProperty("walletMoney", 0);
        user.addProperty("walletMoneyWithdrawable", 0);
        user.addProperty("currency", "EUR");
        user.add("walletMoneyDetails", new JsonArray());
        user.addProperty("walletPoints", 0);
        user.add("walletPointsDetails", new JsonArray());
        user.addProperty("userImageName", "");
        user.addProperty("userImageUrl", "");
        user.addProperty("needUpdatePassword", false);
        user.addProperty("consumerId", id);
        user.addProperty("token", UUID.randomUUID().toString());

        JsonObject account = new JsonObject();
        account.addProperty("password", str(reg, "password"));
        String type = r.header("ubl-Type-Auth").isEmpty() ? str(reg, "registrationType") : r.header("ubl-Type-Auth");
        if (!type.isEmpty() && !type.equals("TFT")) {
            JsonObject social = new JsonObject();
            social.addProperty("type", type);
            social.addProperty("id", r.header("ubl-User-ID").isEmpty() ? str(reg, "extId") : r.header("ubl-User-ID"));
            account.add("social", social);
        }
        account.addProperty("memberCode", "AMICO-" + id);
        account.addProperty("promoCode", str(reg, "promoCode"));
        account.add("user", user);
        JsonObject push = new JsonObject();
        for (String flag : new String[]{"enableAdvertiseNotification", "enableGenericNotification",
                "enableReceiptNotification", "enableSupportNotification"}) {
            push.addProperty(flag, true);
        }
        account.add("push", push);
        for (String list : new String[]{"receipts", "redeems", "paymentInstruments", "tickets"}) {
            account.add(list, new JsonArray());
        }
        account.addProperty("payedMoney", 0);
        data.getAsJsonArray("accounts").add(account);
    }

    private JsonObject member(JsonObject account) {
        JsonObject info = data.getAsJsonObject("member").deepCopy();
        String code = str(account, "memberCode");
        info.addProperty("memberCode", code);
        JsonArray members = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject other = e.getAsJsonObject();
            if (!code.isEmpty() && code.equals(str(other, "promoCode"))) {
                JsonObject m = new JsonObject();
                m.addProperty("userId", str(other.getAsJsonObject("user"), "id"));
                m.addProperty("userDescription", str(other.getAsJsonObject("user"), "userDescription"));
                m.addProperty("amount", 0);
                m.addProperty("avatarUrl", "");
                m.addProperty("countReceiptSent", other.getAsJsonArray("receipts").size());
                members.add(m);
            }
        }
        info.add("memberList", members);
        return info;
    }

    private JsonObject flashInfo(BackendServer.Request r) {
        JsonObject account = optionalMe(r);
        boolean open = false;
        if (account != null) {
            for (JsonElement e : account.getAsJsonArray("receipts")) {
                open |= str(e.getAsJsonObject(), "state").equals("5");
            }
        }
        JsonObject setup = new JsonObject();
        setup.addProperty("existOpenReceipts", open);
        setup.add("configuration", data.get("configuration"));
        JsonObject o = meta(new JsonObject());
        o.add("flashinfo", data.get("flashinfo"));
        o.add("setupOperations", setup);
        return o;
    }

    private void updatePassword(JsonObject account, JsonObject request) {
        String oldPassword = str(request, "oldPassword");
        String newPassword = str(request, "newPassword");
        if (!oldPassword.equals(str(account, "password"))) {
            throw new ApiError(400, 4057, "La vecchia password non è corretta");
        }
        if (newPassword.isEmpty()) {
            throw new ApiError(400, 4000, "Indica la nuova password");
        }
        account.addProperty("password", newPassword);
        account.getAsJsonObject("user").addProperty("needUpdatePassword", false);
    }

    /** The login screen sends the e-mail, the change-password screen the user id: either finds the account. */
    private void resetPassword(JsonObject request) {
        String who = str(request, "username");
        JsonObject account = byUsername(who);
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            if (account == null && !who.isEmpty() && str(e.getAsJsonObject().getAsJsonObject("user"), "id").equals(who)) {
                account = e.getAsJsonObject();
            }
        }
        if (account == null) {
            throw new ApiError(404, 4040, "Nessun utente con questa e-mail");
        }
        account.getAsJsonObject("user").addProperty("needUpdatePassword", true);
    }

    // ---- push ----

    private void configurePush(JsonObject account, JsonObject request) {
        JsonObject push = account.getAsJsonObject("push");
        for (Map.Entry<String, JsonElement> e : request.entrySet()) {
            if (push.has(e.getKey())) {
                push.add(e.getKey(), e.getValue());
            }
        }
    }

    /** Kept per user; a token sent before login is accepted and forgotten. */
    private void registerPush(BackendServer.Request r) {
        JsonObject account = optionalMe(r);
        if (account != null) {
            account.add("pushRegistration", r.data());
        }
    }

    // ---- shop window ----

    private JsonObject checkEan(JsonObject request) {
        String ean = str(request, "ean");
        String promotionId = str(request, "promotionId");
        JsonObject o = meta(new JsonObject());
        o.addProperty("ean", ean);
        JsonObject found = null;
        boolean known = false;
        for (JsonElement e : data.getAsJsonArray("promotions")) {
            JsonObject p = e.getAsJsonObject();
            if (p.has("eans") && p.getAsJsonArray("eans").contains(new JsonPrimitive(ean))) {
                known = true;
                if (promotionId.isEmpty() || promotionId.equals(str(p, "id"))) {
                    found = p;
                    break;
                }
            }
        }
        if (found == null) {
            o.addProperty("state", known ? "2" : "1");
            o.addProperty("msg", known ? "Il prodotto non rientra in questa promozione" : "Nessuna promozione per questo prodotto");
            o.addProperty("promoId", promotionId);
            return o;
        }
        o.addProperty("state", "0");
        o.addProperty("msg", "Prodotto in promozione");
        o.addProperty("promoId", str(found, "id"));
        o.addProperty("eurosReward", String.valueOf(found.get("eurosReward").getAsDouble()));
        o.addProperty("promotionImageName", str(found, "promotionImageName"));
        o.addProperty("promoTitle", str(found, "title"));
        o.addProperty("rewardType", str(found, "rewardType"));
        o.addProperty("rewardMessage", str(found, "rewardMessage"));
        return o;
    }

    /** The account's stored list with each of its keys present (an empty list where nothing was posted). */
    private JsonObject lists(JsonObject account, String name, String... keys) {
        JsonObject stored = account.has(name) ? account.getAsJsonObject(name).deepCopy() : new JsonObject();
        for (String key : keys) {
            if (!stored.has(key) || !stored.get(key).isJsonArray()) {
                stored.add(key, new JsonArray());
            }
        }
        return stored;
    }

    // ---- receipts ----

    private JsonObject receiptList(JsonObject account, BackendServer.Request r) {
        JsonArray receipts = account.getAsJsonArray("receipts");
        double total = 0;
        for (JsonElement e : receipts) {
            JsonObject receipt = e.getAsJsonObject();
            if (!receipt.has("aggregatedRewards")) {
                continue;
            }
            for (JsonElement reward : receipt.getAsJsonArray("aggregatedRewards")) {
                String state = str(reward.getAsJsonObject(), "state");
                if (state.equals("0") || state.equals("2") || state.equals("7")) {
                    total += reward.getAsJsonObject().get("moneyReward").getAsDouble();
                }
            }
        }
        JsonObject o = page("receipts", receipts, r);
        o.addProperty("totalValue", Math.round(total * 100) / 100.0);
        return o;
    }

    /** A new receipt from the engine: its id now, state WAITING; its photos follow one by one. */
    private JsonObject newReceipt(JsonObject account) {
        JsonObject receipt = new JsonObject();
        receipt.addProperty("id", "R" + next++);
        receipt.addProperty("source", "0");
        receipt.addProperty("state", "1");
        receipt.addProperty("message", "Scontrino in verifica");
        receipt.addProperty("additionalMessage", "");
        receipt.addProperty("linkReceiptState", "");
        receipt.addProperty("creationDate", now());
        receipt.addProperty("receiptDate", now());
        for (String key : new String[]{"city", "province", "gdStore", "address"}) {
            receipt.addProperty(key, "");
        }
        for (String list : new String[]{"fieldsToCheck", "aggregatedRewards", "items", "images"}) {
            receipt.add(list, new JsonArray());
        }
        // newest first, as receipt/list shows them
        JsonArray receipts = new JsonArray();
        receipts.add(receipt);
        receipts.addAll(account.getAsJsonArray("receipts"));
        account.add("receipts", receipts);
        return receipt;
    }

    private void addPhoto(JsonObject account, BackendServer.Request r) {
        JsonObject receipt = find(account.getAsJsonArray("receipts"), str(r.data(), "idReceipt"), "Scontrino");
        byte[] jpeg = r.parts.get("photoReceipt");
        if (jpeg == null || jpeg.length == 0) {
            throw new ApiError(400, 4000, "Foto mancante");
        }
        String photoId = receipt.get("id").getAsString() + "-" + (receipt.getAsJsonArray("images").size() + 1);
        photos.put(photoId, jpeg);
        JsonObject image = new JsonObject();
        image.addProperty("id", photoId);
        image.addProperty("url", baseUrl + "receipt/openImage/" + photoId);
        receipt.getAsJsonArray("images").add(image);
    }

    /** The seed's pictures (promotions, brands, news): one plain colour each, told apart by name. */
    private Reply picture(String name) {
        try {
            BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
            g.fillRect(0, 0, 200, 200);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return new Reply(200, "image/png", out.toByteArray());
        } catch (Exception e) {
            throw new ApiError(500, 5000, "Immagine non disponibile");
        }
    }

    /** A stored photo, or a plain grey placeholder for a seeded receipt's photo (in its images); 404 for any other. */
    private Reply photo(String id) {
        String name = id.replaceFirst("\\.jpg$", "");
        byte[] jpeg = photos.get(name);
        if (jpeg == null) {
            boolean seeded = false;
            for (JsonElement a : data.getAsJsonArray("accounts")) {
                for (JsonElement e : a.getAsJsonObject().getAsJsonArray("receipts")) {
                    for (JsonElement image : e.getAsJsonObject().getAsJsonArray("images")) {
                        seeded |= str(image.getAsJsonObject(), "id").equals(name);
                    }
                }
            }
            if (!seeded) {
                throw new ApiError(404, 4040, "Foto non trovata: " + id);
            }
            try {
                BufferedImage image = new BufferedImage(120, 200, BufferedImage.TYPE_INT_RGB);
                Graphics g = image.getGraphics();
                g.setColor(Color.LIGHT_GRAY);
                g.fillRect(0, 0, 120, 200);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "jpg", out);
                jpeg = out.toByteArray();
            } catch (Exception e) {
                throw new ApiError(500, 5000, "Immagine non disponibile");
            }
        }
        return new Reply(200, "image/jpeg", jpeg);
    }

    /**
     * Applies the user's corrections to a receipt: the checked fields' values, then the reward operations
     * (0 ADD, 1 DELETE, 2 EDIT, 3 EDIT_EAN by the rewards' EANs in oldItems). A final update (draft false)
     * hands the receipt back for verification (state 100, UPDATED). A draft (draft true) is only kept aside as
     * the receipt's draft: the app keeps its pending changes and sends them all again at the confirm.
     */
    private void updateReceipt(JsonObject account, JsonObject update) {
        JsonObject receipt = find(account.getAsJsonArray("receipts"), str(update, "idReceipt"), "Scontrino");
        if (update.has("draft") && update.get("draft").getAsBoolean()) {
            receipt.add("draft", update);
            return;
        }
        receipt.remove("draft");
        if (update.has("fieldsChecked")) {
            for (JsonElement e : update.getAsJsonArray("fieldsChecked")) {
                JsonObject posted = e.getAsJsonObject();
                for (JsonElement f : receipt.getAsJsonArray("fieldsToCheck")) {
                    if (str(f.getAsJsonObject(), "reference").equals(str(posted, "reference"))) {
                        f.getAsJsonObject().addProperty("value", str(posted, "value"));
                        f.getAsJsonObject().addProperty("state", str(posted, "state"));
                    }
                }
                String reference = str(posted, "reference");
                if (reference.equals("date")) {
                    receipt.addProperty("receiptDate", str(posted, "value"));
                } else if (reference.equals("gdstore") || reference.equals("province")) {
                    receipt.addProperty(reference.equals("gdstore") ? "gdStore" : "province", str(posted, "value"));
                }
            }
        }
        JsonArray rewards = receipt.getAsJsonArray("aggregatedRewards");
        if (update.has("aggregatedRewards")) {
            for (JsonElement e : update.getAsJsonArray("aggregatedRewards")) {
                JsonObject op = e.getAsJsonObject();
                int operation = op.has("operation") ? op.get("operation").getAsInt() : 99;
                JsonArray oldItems = op.has("oldItems") ? op.getAsJsonArray("oldItems") : new JsonArray();
                JsonObject target = null;
                for (JsonElement reward : rewards) {
                    JsonArray items = reward.getAsJsonObject().getAsJsonArray("oldItems");
                    for (JsonElement item : oldItems) {
                        if (target == null && items != null && items.contains(item)) {
                            target = reward.getAsJsonObject();
                        }
                    }
                }
                if (operation == 0) {
                    JsonObject reward = new JsonObject();
                    reward.addProperty("itemId", "IT" + next++);
                    rewards.add(reward);
                    fillReward(reward, op);
                } else if (operation == 1 && target != null) {
                    rewards.remove(target);
                } else if ((operation == 2 || operation == 3) && target != null) {
                    fillReward(target, op);
                }
            }
        }
        if (update.has("draft") && !update.get("draft").getAsBoolean()) {
            receipt.addProperty("state", "100");
            receipt.addProperty("message", "Correzioni inviate: scontrino in verifica");
        }
    }

    /** A reward for the posted product: the promotion that lists its EAN, or none (state EMPTY). */
    private void fillReward(JsonObject reward, JsonObject op) {
        String ean = str(op, "ean");
        int quantity = op.has("quantity") ? Math.max(1, op.get("quantity").getAsInt()) : 1;
        JsonObject promotion = null;
        for (JsonElement e : data.getAsJsonArray("promotions")) {
            JsonObject p = e.getAsJsonObject();
            if (promotion == null && p.has("eans") && p.getAsJsonArray("eans").contains(new JsonPrimitive(ean))) {
                promotion = p;
            }
        }
        JsonArray items = new JsonArray();
        items.add(ean);
        reward.add("oldItems", items);
        reward.addProperty("itemCount", quantity);
        reward.addProperty("rewardsCount", promotion == null ? 0 : quantity);
        reward.addProperty("promoId", promotion == null ? "" : str(promotion, "id"));
        reward.addProperty("promoTitle", promotion == null ? str(op, "display") : str(promotion, "title"));
        reward.addProperty("promoCategoryId", promotion == null ? "" : str(promotion, "categoryId"));
        reward.addProperty("promoBrandId", promotion == null ? "" : str(promotion, "brandId"));
        reward.addProperty("promoType", "generic");
        reward.addProperty("rewardType", promotion == null ? "TFT" : str(promotion, "rewardType"));
        reward.addProperty("moneyReward", promotion == null ? 0 : promotion.get("eurosReward").getAsDouble() * quantity);
        reward.addProperty("pointsReward", promotion == null ? 0 : promotion.get("pointsReward").getAsDouble() * quantity);
        reward.addProperty("currencyReward", "EUR");
        reward.addProperty("state", promotion == null ? "999" : "1");
        reward.addProperty("rewardMessage", promotion == null ? "Prodotto senza promozione" : "Premio da confermare");
        reward.addProperty("externalMessage", "");
    }

    // ---- redeem ----

    private JsonObject redeemList(JsonObject account, BackendServer.Request r) {
        JsonObject o = page("redeems", account.getAsJsonArray("redeems"), r);
        o.add("userPayedMoney", account.get("payedMoney"));
        return o;
    }

    /** A payout request: taken off the balance (money or points), shown as PENDING in redeem/list. */
    private void redeem(JsonObject account, JsonObject request) {
        JsonObject user = account.getAsJsonObject("user");
        double amount = request.has("amount") ? request.get("amount").getAsDouble() : 0;
        boolean points = str(request, "typeWallet").equals("1");
        double available = user.get(points ? "walletPoints" : "walletMoneyWithdrawable").getAsDouble();
        if (amount <= 0 || amount > available + 1e-9) {
            throw new ApiError(400, 4000, "Importo non disponibile");
        }
        if (points) {
            user.addProperty("walletPoints", round(user.get("walletPoints").getAsDouble() - amount));
        } else {
            user.addProperty("walletMoney", round(user.get("walletMoney").getAsDouble() - amount));
            user.addProperty("walletMoneyWithdrawable", round(available - amount));
            account.addProperty("payedMoney", round(account.get("payedMoney").getAsDouble() + amount));
        }
        JsonObject redeem = new JsonObject();
        redeem.addProperty("id", "RD" + next++);
        redeem.addProperty("dateSubmission", now());
        redeem.addProperty("amount", amount);
        redeem.addProperty("currency", "EUR");
        redeem.addProperty("walletType", points ? "1" : "0");
        redeem.addProperty("walletPsp", str(request, "psp"));
        redeem.addProperty("state", "1");
        JsonArray redeems = new JsonArray();
        redeems.add(redeem);
        redeems.addAll(account.getAsJsonArray("redeems"));
        account.add("redeems", redeems);
    }

    /** The whole list replaces the stored one; new entries get ids; one preferred at most. */
    private void updateInstruments(JsonObject account, JsonObject request) {
        JsonArray instruments = request.has("paymentInstruments") ? request.getAsJsonArray("paymentInstruments") : new JsonArray();
        boolean preferred = false;
        for (JsonElement e : instruments) {
            JsonObject instrument = e.getAsJsonObject();
            if (str(instrument, "id").isEmpty()) {
                instrument.addProperty("id", "I" + next++);
            }
            boolean p = instrument.has("preferred") && instrument.get("preferred").getAsBoolean();
            instrument.addProperty("preferred", p && !preferred);
            preferred |= p;
        }
        account.add("paymentInstruments", instruments);
    }

    // ---- support ----

    private JsonObject openTicket(JsonObject account, JsonObject request) {
        JsonObject ticket = new JsonObject();
        int id = next++;
        ticket.addProperty("id", id);
        ticket.addProperty("status", "1");
        ticket.addProperty("dateCreation", now());
        ticket.addProperty("ticketEnabled", true);
        ticket.addProperty("idReceipt", str(request, "idReceipt"));
        ticket.add("history", new JsonArray());
        history(account, ticket, request, str(request, "idCausal"));
        JsonArray tickets = new JsonArray();
        tickets.add(ticket);
        tickets.addAll(account.getAsJsonArray("tickets"));
        account.add("tickets", tickets);
        JsonObject o = meta(new JsonObject());
        o.addProperty("idTicket", id);
        return o;
    }

    private JsonObject updateTicket(JsonObject account, JsonObject request) {
        JsonObject ticket = find(account.getAsJsonArray("tickets"), str(request, "id"), "Ticket");
        JsonArray history = ticket.getAsJsonArray("history");
        String causal = str(request, "idCausal");
        history(account, ticket, request, causal.isEmpty() && history.size() > 0 ? str(history.get(0).getAsJsonObject(), "idCausal") : causal);
        JsonObject o = meta(new JsonObject());
        o.add("idTicket", ticket.get("id"));
        return o;
    }

    private void history(JsonObject account, JsonObject ticket, JsonObject request, String causal) {
        JsonObject entry = new JsonObject();
        try {
            entry.addProperty("idCausal", Integer.parseInt(causal.trim()));
        } catch (NumberFormatException e) {
            throw new ApiError(400, 4000, "Causale non valida");
        }
        String owner = str(request, "userDescription");
        entry.addProperty("owner", owner.isEmpty() ? str(account.getAsJsonObject("user"), "userDescription") : owner);
        entry.addProperty("dateSubmission", now());
        entry.addProperty("text", str(request, "textTicket"));
        entry.addProperty("side", "user");
        ticket.getAsJsonArray("history").add(entry);
    }

    // ---- helpers ----

    private Reply text(String key) {
        String html = data.getAsJsonObject("texts").get(key).getAsString();
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private Reply ok() {
        return Reply.json(meta(new JsonObject()));
    }

    /** The standard fields of every reply, beside its payload. */
    private JsonObject meta(JsonObject o) {
        o.addProperty("versionWS", apiVersion);
        o.addProperty("language", "it");
        o.addProperty("resultMessage", "OK");
        return o;
    }

    private JsonObject wrap(String key, JsonElement value) {
        JsonObject o = meta(new JsonObject());
        o.add(key, value);
        return o;
    }

    private JsonObject list(String key, JsonElement items) {
        return wrap(key, items == null ? new JsonArray() : items);
    }

    /** initialRow/listSize paging; both absent means everything, listSize 0 only the totals. */
    private JsonObject page(String key, JsonArray all, BackendServer.Request r) {
        int from = parse(r.query("initialRow"), 0);
        int size = parse(r.query("listSize"), Integer.MAX_VALUE);
        JsonArray items = new JsonArray();
        for (int i = Math.max(0, from); i < all.size() && items.size() < size; i++) {
            items.add(all.get(i));
        }
        return wrap(key, items);
    }

    private JsonObject byId(String collection, String id, String what) {
        return find(data.getAsJsonArray(collection), id, what);
    }

    private static JsonObject find(JsonArray items, String id, String what) {
        for (JsonElement e : items) {
            if (id != null && str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(404, 4040, what + " non trovato: " + id);
    }

    private JsonObject byUsername(String username) {
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            if (!username.isEmpty() && username(e.getAsJsonObject()).equalsIgnoreCase(username)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String username(JsonObject account) {
        return str(account.getAsJsonObject("user"), "username");
    }

    private static void copy(JsonObject from, JsonObject to, String[] keys) {
        for (String key : keys) {
            if (from.has(key) && !from.get(key).isJsonNull()) {
                to.add(key, from.get(key));
            }
        }
    }

    /** A string value ("" when absent or null); numbers come as their text. */
    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    private static int parse(String value, int otherwise) {
        try {
            return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** The SDK's date form: yyyy-MM-dd'T'HH:mm:ss'Z' in UTC. */
    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
