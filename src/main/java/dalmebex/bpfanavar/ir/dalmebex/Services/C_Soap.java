/*
 * Builds a SOAP envelope by hand for each web method, posts it over HttpURLConnection, and parses
 * the reply with a pull parser into a tree of Node objects. The typed methods take the method's
 * Result element and map each child element onto a new object by reflection, matching element
 * names to public field names. A fault is checked before the HTTP status, so a fault sent with an
 * error status throws with its own text. Every call blocks until the answer arrives or a timeout
 * passes.
 */
package dalmebex.bpfanavar.ir.dalmebex.Services;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Client of the app's SOAP 1.1 web service. Every call throws on any failure: no answer, an HTTP
 * error or a SOAP fault.
 */
public class C_Soap {

    /** The service's address. */
    public static String ServiceUrl = "http://localhost:8090/Service.asmx";
    /**
     * The default namespace of each method element and the start of the SOAPAction header, so both
     * must match the service's namespace.
     */
    static final String NAMESPACE = "http://tempuri.org/";

    public ArrayList<C_GradeItem> GetGrades() throws Exception {
        // With no arguments, the method element goes out with no children.
        return items(call("GetGrades"), C_GradeItem.class);
    }

    public ArrayList<C_LessonItem> GetLessons(int gradeId) throws Exception {
        return items(call("GetLessons", "gradeId", gradeId), C_LessonItem.class);
    }

    public ArrayList<C_Movie> GetMovies(int lessonId) throws Exception {
        return items(call("GetMovies", "lessonId", lessonId), C_Movie.class);
    }

    public void SubmitSeenCount(int movieId) throws Exception {
        call("SubmitSeenCount", "movieId", movieId);
    }

    public ArrayList<C_MessageItem> GetMessageItems(int cityId) throws Exception {
        return items(call("GetMessageItems", "cityId", cityId), C_MessageItem.class);
    }

    public ArrayList<C_CityItem> GetCities() throws Exception {
        return items(call("GetCities"), C_CityItem.class);
    }

    public String GetBannerUrl() throws Exception {
        // An answer with no Result element gives an empty Node, so this returns an empty string.
        return call("GetBannerUrl").text.trim();
    }

    public C_UpdateInfo GetUpdateInfo(int version) throws Exception {
        // Here the Result element's children fill one object instead of a list.
        return fill(new C_UpdateInfo(), call("GetUpdateInfo", "version", version));
    }

    /** An element of the answer: its local name, its text and its child elements. */
    static class Node {
        String name;
        /**
         * Only the element's own text pieces are joined here. Text inside children stays in those
         * children.
         */
        String text = "";
        ArrayList<Node> children = new ArrayList<>();
    }

    /** Posts the call with its (name, value) arguments and returns the method's Result element. */
    private Node call(String method, Object... args) throws Exception {
        // Each value goes in through its toString as it is, so a value holding <, > or & would
        // change the XML. The int ids passed here hold none.
        StringBuilder body = new StringBuilder();
        body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>")
                .append("<").append(method).append(" xmlns=\"").append(NAMESPACE).append("\">");
        // args alternates name and value: ("lessonId", 12) becomes <lessonId>12</lessonId>.
        for (int i = 0; i < args.length; i += 2)
            body.append("<").append(args[i]).append(">").append(args[i + 1]).append("</").append(args[i]).append(">");
        body.append("</").append(method).append("></soap:Body></soap:Envelope>");

        HttpURLConnection connection = (HttpURLConnection) new URL(ServiceUrl).openConnection();
        try {
            // 15 s to connect and 30 s per read. Past either limit, the call throws a
            // SocketTimeoutException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + NAMESPACE + method + "\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            // A non-200 answer is still read from the error stream, so a SOAP fault sent with an
            // error status can be parsed for its message.
            InputStream in = code == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
            if (in == null)
                throw new Exception("HTTP " + code);
            Node envelope;
            try {
                XmlPullParser parser = Xml.newPullParser();
                // With namespaces on, getName gives local names, so Envelope, Body and Fault match
                // without their prefix.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                parser.setInput(in, "UTF-8");
                // Skips the XML declaration and any whitespace up to the root start tag that read
                // expects.
                parser.nextTag();
                envelope = read(parser);
            } finally {
                // The stream closes on every path. The outer finally disconnects the connection
                // whether the call returns or throws.
                in.close();
            }
            // With a null name, child takes the first element of Body, which is either the
            // response element or a Fault. A missing Body also gives null through child's null
            // check.
            Node answer = child(child(envelope, "Body"), null);
            if (answer == null)
                throw new Exception("HTTP " + code + ": empty answer");
            // HelpersTest relies on this order: a fault for an unknown movie throws its
            // faultstring even though it comes with an error status.
            if (answer.name.equals("Fault")) {
                Node reason = child(answer, "faultstring");
                throw new Exception(reason != null ? reason.text : "SOAP fault");
            }
            // An error status whose body is well formed but holds no fault still fails here.
            if (code != HttpURLConnection.HTTP_OK)
                throw new Exception("HTTP " + code);
            // A response without a Result element yields an empty Node, which items turns into an
            // empty list.
            Node result = child(answer, method + "Result");
            return result != null ? result : new Node();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Must be called with the parser on a start tag. It recurses for each child and returns with
     * the parser on the matching end tag.
     */
    private static Node read(XmlPullParser parser) throws Exception {
        Node node = new Node();
        node.name = parser.getName();
        StringBuilder text = new StringBuilder();
        // Each child's read consumes that child's end tag, so the loop stops only at this
        // element's own end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG)
                node.children.add(read(parser));
            else if (parser.getEventType() == XmlPullParser.TEXT)
                text.append(parser.getText());
            else if (parser.getEventType() == XmlPullParser.END_DOCUMENT)
                throw new Exception("unexpected end of the answer");
        }
        node.text = text.toString();
        return node;
    }

    /** The first child named name, or the first child at all when name is null. */
    private static Node child(Node node, String name) {
        if (node != null)
            for (Node c : node.children)
                if (name == null || c.name.equals(name))
                    return c;
        return null;
    }

    /**
     * type needs a public no-argument constructor for newInstance. Each child of Result becomes
     * one item, in document order.
     */
    private static <T> ArrayList<T> items(Node result, Class<T> type) throws Exception {
        ArrayList<T> items = new ArrayList<>();
        for (Node item : result.children)
            items.add(fill(type.newInstance(), item));
        return items;
    }

    /** Sets each public field of item from the child element of the same name. */
    private static <T> T fill(T item, Node node) throws Exception {
        for (Node value : node.children) {
            Field field;
            try {
                // getField finds only public fields, inherited ones included. Elements with no
                // matching field are skipped.
                field = item.getClass().getField(value.name);
            } catch (NoSuchFieldException e) {
                continue;
            }
            // Only int and String fields are set, and fields of other types keep their defaults.
            // An int element whose text does not parse throws NumberFormatException, which fails
            // the whole call.
            if (field.getType() == int.class)
                field.setInt(item, Integer.parseInt(value.text.trim()));
            else if (field.getType() == String.class)
                field.set(item, value.text);
        }
        return item;
    }
}
