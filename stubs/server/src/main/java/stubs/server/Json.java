// Stand-in for the app's back-end servers: the little JSON the stub servers read and write.
package stubs.server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Json {
    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (ch < 0x20) {
                        b.append(String.format("\\u%04x", (int) ch));
                    } else {
                        b.append(ch);
                    }
            }
        }
        return b.append('"').toString();
    }

    /** strings, booleans, numbers and lists of them */
    static String write(Object o) {
        if (o instanceof List) {
            StringBuilder b = new StringBuilder("[");
            for (Object e : (List<?>) o) {
                if (b.length() > 1) {
                    b.append(',');
                }
                b.append(write(e));
            }
            return b.append(']').toString();
        }
        if (o instanceof Boolean || o instanceof Number) {
            return o.toString();
        }
        return quote(String.valueOf(o));
    }

    /** a flat object whose values are strings, as the clients send */
    static Map<String, String> parse(String s) {
        Map<String, String> map = new HashMap<>();
        int[] pos = {s.indexOf('{') + 1};
        while (true) {
            int q = s.indexOf('"', pos[0]);
            if (q < 0) {
                return map;
            }
            pos[0] = q;
            String key = string(s, pos);
            pos[0] = s.indexOf('"', s.indexOf(':', pos[0]));
            map.put(key, string(s, pos));
        }
    }

    private static String string(String s, int[] pos) {
        StringBuilder b = new StringBuilder();
        int i = pos[0] + 1;
        while (s.charAt(i) != '"') {
            char ch = s.charAt(i++);
            if (ch == '\\') {
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 'r': b.append('\r'); break;
                    case 't': b.append('\t'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            } else {
                b.append(ch);
            }
        }
        pos[0] = i + 1;
        return b.toString();
    }
}
