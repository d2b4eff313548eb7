// Stand-in for VK's API server, which can't be reached here: answers the API methods that the app
// calls, each computed from a social graph in a plain text file (see graph.txt for its format).
// Run alone: java stubs/vkapi/VkApiServer.java <graph> <port>
package vkapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class VkApiServer {
    private final Map<Integer, String[]> users = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Set<Integer>> facts = new HashMap<>();
    private final Map<Integer, Integer> photos = new HashMap<>();
    /** A solid-colour PNG, served for every profile photo. */
    private final byte[] photoPng;
    private final HttpServer server;

    public VkApiServer(String graph, int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get(graph))) {
            String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
            if (words[0].equals("user"))
                users.put(Integer.valueOf(words[1]), words);
            else if (words[0].equals("token"))
                tokens.put(words[1], Integer.valueOf(words[2]));
            else if (words[0].equals("photos"))
                photos.put(Integer.valueOf(words[1]), Integer.valueOf(words[2]));
            else if (words[0].equals("likes"))
                fact("likes " + words[1] + " " + words[2]).addAll(ids(words, 3));
            else if (words[0].equals("deactivated") || words[0].equals("private"))
                fact(words[0]).add(Integer.valueOf(words[1]));
            else if (words.length > 1) {
                fact(words[0] + " " + words[1]).addAll(ids(words, 2));
                if (words[0].equals("friends"))
                    for (int friend : ids(words, 2))
                        fact("friends " + friend).add(Integer.valueOf(words[1]));
            }
        }
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++)
            image.setRGB(i % 8, i / 8, 0x4A76A8);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        photoPng = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new VkApiServer(args[0], Integer.parseInt(args[1])).url());
    }

    /** The base address of the API methods, for the app's "vk.api.url" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/method/";
    }

    public void stop() {
        server.stop(0);
    }

    private Set<Integer> fact(String key) {
        return facts.computeIfAbsent(key, k -> new TreeSet<>());
    }

    private static List<Integer> ids(String[] words, int from) {
        List<Integer> ids = new ArrayList<>();
        for (String word : Arrays.copyOfRange(words, from, words.length))
            if (!word.isEmpty())
                ids.add(Integer.valueOf(word));
        return ids;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.endsWith(".png")) {
            body = photoPng;
        } else {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] field = pair.split("=", 2);
                form.put(field[0], field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
            }
            String photo = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/photo.png";
            body = answer(path.substring(path.lastIndexOf('/') + 1), form, photo).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String answer(String method, Map<String, String> form, String photo) {
        Integer me = tokens.get(form.get("access_token"));
        if (me == null)
            return error(5, "User authorization failed");
        String name = form.getOrDefault(method.equals("users.get") ? "user_ids" : method.equals("photos.getAll") ? "owner_id" : "user_id", "");
        Integer id = name.isEmpty() ? me : find(name);
        if (id == null)
            return error(113, "Invalid user id");
        if (fact("private").contains(id) && !id.equals(me) && !fact("friends " + id).contains(me)
                && (method.equals("friends.get") || method.equals("users.getFollowers") || method.equals("photos.getAll")))
            return error(30, "This profile is private");
        int offset = Integer.parseInt(form.getOrDefault("offset", "0"));
        int count = Integer.parseInt(form.getOrDefault("count", "10000"));
        switch (method) {
            case "users.get":
                String[] user = users.get(id);
                return "{\"response\":[{" + profile(id, photo) + ",\"photo_200\":\"" + photo + "\",\"bdate\":\"" + user[6]
                        + "\",\"sex\":" + user[5] + ",\"blacklisted\":" + (fact("blacklists " + id).contains(me) ? 1 : 0) + "}]}";
            case "friends.get":
                List<Integer> friends = visibleFriends(id);
                return "{\"response\":{\"count\":" + friends.size() + ",\"items\":["
                        + page(friends, offset, count).stream().map(friend -> "{" + profile(friend, photo) + "}").collect(Collectors.joining(","))
                        + "]}}";
            case "users.getFollowers":
                List<Integer> followers = new ArrayList<>(fact("followers " + id));
                return "{\"response\":{\"count\":" + followers.size() + ",\"items\":" + page(followers, offset, count).toString().replace(" ", "") + "}}";
            case "photos.getAll":
                int number = photos.getOrDefault(id, 0);
                List<String> items = new ArrayList<>();
                for (int i = offset; i < Math.min(number, offset + count); i++)
                    items.add("{\"id\":" + i + ",\"owner_id\":" + id + "}");
                return "{\"response\":{\"count\":" + number + ",\"items\":[" + String.join(",", items) + "]}}";
            case "execute.getPhotos":
                List<Integer> likes = new ArrayList<>();
                for (int i = offset; i < Math.min(photos.getOrDefault(id, 0), offset + count); i++)
                    likes.addAll(fact("likes " + id + " " + i));
                return "{\"response\":\"" + likes.stream().map(String::valueOf).collect(Collectors.joining(",")) + "\"}";
            case "execute.getMutals":
                List<String> mutuals = new ArrayList<>();
                for (int other : ids(form.get("friends").split(","), 0)) {
                    List<Integer> common = visibleFriends(other);
                    common.retainAll(visibleFriends(id));
                    mutuals.add("{\"id\":" + other + ",\"common_count\":" + common.size() + ",\"common_friends\":" + common + "}");
                }
                return "{\"response\":[" + String.join(",", mutuals).replace(" ", "") + "]}";
            case "execute.getFriends":
                List<String> lists = new ArrayList<>();
                for (int other : ids(form.get("items").split(","), 0))
                    lists.add("{\\\"id\\\":" + other + ",\\\"friends\\\":" + visibleFriends(other) + "}");
                return "{\"response\":\"{\\\"items\\\":[" + String.join(",", lists).replace(" ", "") + "]}\"}";
            default:
                return error(3, "Unknown method passed");
        }
    }

    private Integer find(String name) {
        for (String[] user : users.values())
            if (user[1].equals(name) || user[2].equals(name))
                return Integer.valueOf(user[1]);
        return null;
    }

    /** A user's friends less the ones that the user hides. */
    private List<Integer> visibleFriends(int id) {
        List<Integer> friends = new ArrayList<>(fact("friends " + id));
        friends.removeAll(fact("hides " + id));
        return friends;
    }

    private static List<Integer> page(List<Integer> ids, int offset, int count) {
        return ids.subList(Math.min(offset, ids.size()), Math.min(offset + count, ids.size()));
    }

    private String profile(int id, String photo) {
        String[] user = users.get(id);
        return "\"id\":" + id + ",\"first_name\":\"" + user[3] + "\",\"last_name\":\"" + user[4] + "\",\"photo_100\":\"" + photo
                + "\"" + (fact("deactivated").contains(id) ? ",\"deactivated\":\"deleted\"" : "");
    }

    private static String error(int code, String message) {
        return "{\"error\":{\"error_code\":" + code + ",\"error_msg\":\"" + message + "\"}}";
    }
}
