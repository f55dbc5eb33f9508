// Stand-in for the app's back-end servers: the main server (www.signal.example:6509) behind
// MainActivity: login, trade (fair), messages, favourites, music, photos and the board.
// Everything is kept in memory.
package stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Dispatches each method name from a client to a case that updates in-memory lists and maps and,
 * for reads, replies to the calling client only. The one message sent to another client is a new
 * chat message forwarded to its recipient. Records are found by linear scans over lists kept in
 * insertion order. Deleting chat messages is per user: a message stays stored and is only hidden
 * from the user who deleted it.
 */
public class MainService extends Service {
    /**
     * This prefix is joined to a fair's file name only in the FairDetail reply; the stored value
     * stays a bare name.
     */
    static final String FAIR_URL = "http://www.fairserver.example/bestserver/user_upload/";
    /**
     * The prefix is applied once at message-send time, so m.photo already holds the full URL or
     * the literal NOT.
     */
    static final String MESSAGE_URL = "http://files.example/server/user_upload/";
    /** the image name the app sends when no image was picked; StubServers writes it at start */
    static final String NO_IMAGE = "kmt.png";

    private static class Fair {
        /**
         * All fields are kept as the strings received. The no field is the decimal text of fairNo,
         * and fair() compares it as text.
         */
        String no, name, address, price, owner, content, token, file;
    }

    private static class Message {
        String from, to, text, date, photo, emoticon;
        /**
         * Holds the ids of users who deleted this message; the other party still sees it.
         */
        final Set<String> hidden = new HashSet<>();
    }

    private static class Post {
        String id, title, content, time, file;
    }

    /**
     * Maps a user id to the push token set at login; message-fcm reads it when it queues a push.
     */
    private final Map<String, String> tokens = new HashMap<>();
    private final List<Fair> fairs = new ArrayList<>();
    /**
     * This counter is only ever incremented, so the numbers of deleted fairs are not reused.
     */
    private int fairNo;
    private final List<Message> messages = new ArrayList<>();
    /**
     * Each entry is {recipient token, sender id}. The token is null if the recipient never logged
     * in.
     */
    private final List<String[]> pushes = new ArrayList<>();
    private final Map<String, Set<String>> favorites = new HashMap<>();
    private final Map<String, String> statusMessages = new HashMap<>();
    /**
     * Holds the ids that sent play; being a set, the Music reply counts each user once.
     */
    private final Set<String> listeners = new HashSet<>();
    private final List<String> suggestions = new ArrayList<>();
    private final List<Post> posts = new ArrayList<>();

    public MainService() {
        super("main");
    }

    @Override
    protected void onMessage(Client c, String method, String content) {
        String[] f = fields(content);
        switch (method) {
            case "login":
                // The fields are id|token|nickname|. The inherited nicknames map is read later to
                // label MessageBox and Favorite rows.
                nicknames.put(f[0], f[2]);
                tokens.put(f[0], f[1]);
                break;
            case "fair-search":
                sendFairs(c);
                break;
            case "fair-input": {
                Fair fair = new Fair();
                // Pre-increment, so the first fair gets "1".
                fair.no = String.valueOf(++fairNo);
                fair.name = f[0];
                fair.address = f[1];
                fair.price = f[2];
                fair.owner = f[3];
                fair.content = f[4];
                fair.token = f[5];
                // The fields are name|address|price|owner|content|token|file|. An empty file
                // becomes NO_IMAGE, so FairDetail still builds an image URL.
                fair.file = f[6].isEmpty() ? NO_IMAGE : f[6];
                fairs.add(fair);
                sendFairs(c);
                break;
            }
            case "fair-edit": {
                // The edit layout differs: name|address|price|content|no|file|. The owner and
                // token are kept unchanged.
                Fair fair = fair(f[4]);
                if (fair != null) {
                    fair.name = f[0];
                    fair.address = f[1];
                    fair.price = f[2];
                    fair.content = f[3];
                    // An empty file or NO_IMAGE means no new image was picked, so the old image
                    // stays.
                    if (!f[5].isEmpty() && !f[5].equals(NO_IMAGE)) {
                        fair.file = f[5];
                    }
                }
                sendFairs(c);
                break;
            }
            case "fair-delete": {
                Fair fair = fair(f[2]);
                // Only the owner named in f[1] can delete. The list is re-sent either way, so a
                // refused delete looks like no change to the client.
                if (fair != null && fair.owner.equals(f[1])) {
                    fairs.remove(fair);
                }
                sendFairs(c);
                break;
            }
            case "fair-detail": {
                Fair fair = fair(f[0]);
                if (fair != null) {
                    // Nothing is sent for an unknown number.
                    send(c, "FairDetail", String.join("|", fair.name, fair.address, fair.price, fair.owner,
                            fair.content, FAIR_URL + fair.file));
                }
                break;
            }
            case "message":
                sendMessageBox(c, f[0]);
                break;
            case "message-talk": {
                List<List<Object>> items = new ArrayList<>();
                // c.id is the reader, so hidden messages are left out, and MessageCount equals the
                // number of rows just sent.
                for (Message m : talk(c.id, f[0])) {
                    items.add(List.of(m.from, m.text, m.date, m.photo, m.emoticon));
                }
                sendItems(c, "MessageTalk", items);
                send(c, "MessageCount", String.valueOf(items.size()));
                break;
            }
            case "message-send": {
                Message m = new Message();
                m.from = c.id;
                m.to = f[0];
                m.text = f[1];
                // The fields are partner|text|photo|emoticon|; an empty photo is stored as the
                // literal NOT.
                m.photo = f[2].isEmpty() ? "NOT" : MESSAGE_URL + f[2];
                m.emoticon = f[3];
                m.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                messages.add(m);
                // The sender gets an echo, with the method name as the first argument. The partner
                // != c check stops a second copy when the recipient is the sender's own
                // connection.
                sendArgs(c, "MessageSend", method, m.text, m.from, m.date, m.photo, m.emoticon);
                Client partner = client(m.to);
                if (partner != null && partner != c) {
                    sendArgs(partner, "MessageSend", method, m.text, m.from, m.date, m.photo, m.emoticon);
                }
                break;
            }
            case "message-fcm":
                // Nothing is sent to any device here; the push is only queued and logged.
                pushes.add(new String[] {tokens.get(f[0]), c.id});
                System.out.println("main: push queued for " + f[0] + " (token " + tokens.get(f[0]) + ") from " + c.id);
                break;
            case "message-delete":
                // The fields are id|partner1|partner2|...; each conversation between id and a
                // listed partner is hidden for id alone.
                for (String partner : Arrays.copyOfRange(f, 1, f.length)) {
                    for (Message m : talk(f[0], partner)) {
                        m.hidden.add(f[0]);
                    }
                }
                break;
            case "favorite":
                sendFavorites(c, f[0]);
                break;
            case "register":
                // The LinkedHashSet keeps favorites in the order they were added and ignores a
                // duplicate add.
                favorites.computeIfAbsent(f[0], k -> new LinkedHashSet<>()).add(f[1]);
                break;
            case "favorite-delete":
                // A throwaway set for an unknown id turns the delete into a no-op.
                favorites.getOrDefault(f[0], new HashSet<>()).removeAll(Arrays.asList(f).subList(1, f.length));
                break;
            case "favorite-message":
                statusMessages.put(f[0], f[1]);
                break;
            case "music":
                send(c, "Music", String.valueOf(listeners.size()));
                break;
            case "play":
                listeners.add(f[0]);
                break;
            case "suggestion":
                suggestions.add(f[0] + "|" + f[1]);
                break;
            case "photo-send":
                synchronized (photos) {
                    // Removing and then adding under one lock leaves at most one entry for each
                    // pair of first two fields, the newest.
                    photos.removeIf(p -> p[0].equals(f[0]) && p[1].equals(f[1]));
                    photos.add(new String[] {f[0], f[1], f[2]});
                }
                break;
            case "board-input": {
                Post post = new Post();
                post.id = f[0];
                post.title = f[1];
                post.content = f[2];
                post.time = f[3];
                post.file = f[4];
                posts.add(post);
                break;
            }
            case "board-list": {
                List<String> titles = new ArrayList<>();
                for (Post post : posts) {
                    titles.add(post.title);
                }
                send(c, "BoardList", String.join("|", titles));
                break;
            }
            case "board":
                // The search runs from the newest post, so among posts that share a title the
                // latest is sent. No reply is sent if none matches.
                for (int i = posts.size() - 1; i >= 0; i--) {
                    Post post = posts.get(i);
                    if (post.title.equals(f[0])) {
                        send(c, "Board", String.join("|", post.time, post.title, post.content));
                        break;
                    }
                }
                break;
            default:
                // An unknown method is only logged; the client gets no reply.
                System.out.println("main: unknown method " + method);
        }
    }

    private Fair fair(String no) {
        for (Fair fair : fairs) {
            if (fair.no.equals(no)) {
                return fair;
            }
        }
        return null;
    }

    private void sendFairs(Client c) {
        List<List<Object>> items = new ArrayList<>();
        for (Fair fair : fairs) {
            items.add(List.of(fair.no, fair.name, fair.address, fair.price, fair.owner));
        }
        sendItems(c, "FairSearch", items);
    }

    /** the messages between id and partner that id has not deleted */
    private List<Message> talk(String id, String partner) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages) {
            // The hidden check applies to both directions of the conversation.
            if (!m.hidden.contains(id) && (m.from.equals(id) && m.to.equals(partner)
                    || m.from.equals(partner) && m.to.equals(id))) {
                list.add(m);
            }
        }
        return list;
    }

    private void sendMessageBox(Client c, String id) {
        // Removing then putting moves a partner to the end, so the box lists conversations by
        // their latest message, oldest first. Each row carries that latest message's text.
        Map<String, Message> last = new LinkedHashMap<>();
        for (Message m : messages) {
            if (!m.hidden.contains(id) && (m.from.equals(id) || m.to.equals(id))) {
                String partner = m.from.equals(id) ? m.to : m.from;
                last.remove(partner);
                last.put(partner, m);
            }
        }
        List<List<Object>> items = new ArrayList<>();
        for (Map.Entry<String, Message> e : last.entrySet()) {
            items.add(List.of(false, nicknames.getOrDefault(e.getKey(), ""), e.getKey(), e.getValue().text));
        }
        sendItems(c, "MessageBox", items);
    }

    private void sendFavorites(Client c, String id) {
        List<List<Object>> items = new ArrayList<>();
        // An unknown id gives an empty Favorite list rather than no reply.
        for (String other : favorites.getOrDefault(id, new HashSet<>())) {
            items.add(List.of(false, statusMessages.getOrDefault(other, ""), nicknames.getOrDefault(other, ""), other));
        }
        sendItems(c, "Favorite", items);
    }
}
