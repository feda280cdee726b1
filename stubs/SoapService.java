/*
 * Stand-in for the app's SOAP 1.1 web service, which can't be had here. It answers the calls of
 * Services.C_Soap from a data file: java stubs/SoapService.java stubs/service-data.xml [port]
 * (port 8090 by default, the address C_Soap.ServiceUrl names). SubmitSeenCount changes the
 * counts in memory only; an unknown method or a bad request gets a SOAP fault with HTTP 500.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilderFactory;

public class SoapService {

    static final String NAMESPACE = "http://tempuri.org/";
    final Document data;

    SoapService(File dataFile) throws Exception {
        data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile);
    }

    public static void main(String[] args) throws Exception {
        SoapService service = new SoapService(new File(args[0]));
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8090;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", service::handle);
        server.start();
        System.out.println("SoapService listening on port " + port);
    }

    void handle(HttpExchange exchange) {
        int status = 200;
        String body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
            Element call = firstElement(request.getElementsByTagNameNS("*", "Body").item(0));
            if (call == null)
                throw new IllegalArgumentException("no method in the request");
            String method = call.getLocalName();
            String result;
            synchronized (this) {
                result = answer(method, call);
            }
            body = "<" + method + "Response xmlns=\"" + NAMESPACE + "\"><" + method + "Result>" + result
                    + "</" + method + "Result></" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            out.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    String answer(String method, Element call) {
        StringBuilder out = new StringBuilder();
        switch (method) {
            case "GetGrades":
                for (Element grade : elements(data.getDocumentElement(), "grade"))
                    item(out, grade, "");
                break;
            case "GetLessons":
                Element grade = byId("grade", argument(call, "gradeId"));
                if (grade != null)
                    for (Element lesson : elements(grade, "lesson"))
                        item(out, lesson, field("GradeId", grade.getAttribute("Id")) + field("GradeTitle", grade.getAttribute("Title")));
                break;
            case "GetMovies":
                Element lesson = byId("lesson", argument(call, "lessonId"));
                if (lesson != null)
                    for (Element movie : elements(lesson, "movie"))
                        item(out, movie, field("LessonId", lesson.getAttribute("Id")) + field("LessonTitle", lesson.getAttribute("Title")));
                break;
            case "SubmitSeenCount":
                Element movie = byId("movie", argument(call, "movieId"));
                if (movie == null)
                    throw new IllegalArgumentException("no such movie");
                movie.setAttribute("SeenCount", String.valueOf(Integer.parseInt(movie.getAttribute("SeenCount")) + 1));
                break;
            case "GetMessageItems":
                String cityId = String.valueOf(argument(call, "cityId"));
                for (Element message : elements(data.getDocumentElement(), "message"))
                    if (message.getAttribute("CityId").equals(cityId))
                        item(out, message, "");
                break;
            case "GetCities":
                for (Element city : elements(data.getDocumentElement(), "city"))
                    item(out, city, "");
                break;
            case "GetBannerUrl":
                out.append(escape(elements(data.getDocumentElement(), "banner").get(0).getTextContent().trim()));
                break;
            case "GetUpdateInfo":
                argument(call, "version");
                fields(out, elements(data.getDocumentElement(), "update").get(0));
                break;
            default:
                throw new IllegalArgumentException("unknown method " + method);
        }
        return out.toString();
    }

    /** The int argument name of the call; a missing or malformed one is a bad request. */
    static int argument(Element call, String name) {
        for (Element e : elements(call, name))
            return Integer.parseInt(e.getTextContent().trim());
        throw new IllegalArgumentException("missing argument " + name);
    }

    Element byId(String tag, int id) {
        org.w3c.dom.NodeList all = data.getElementsByTagName(tag);
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            if (e.getAttribute("Id").equals(String.valueOf(id)))
                return e;
        }
        return null;
    }

    static void item(StringBuilder out, Element e, String extra) {
        out.append("<Item>");
        fields(out, e);
        out.append(extra).append("</Item>");
    }

    /** Each attribute of e as an element of the same name. */
    static void fields(StringBuilder out, Element e) {
        NamedNodeMap attributes = e.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
            out.append(field(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue()));
    }

    static String field(String name, String value) {
        return "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    static java.util.List<Element> elements(Node parent, String localName) {
        java.util.List<Element> list = new java.util.ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && localName.equals(n.getLocalName() != null ? n.getLocalName() : n.getNodeName()))
                list.add((Element) n);
        return list;
    }

    static Element firstElement(Node parent) {
        if (parent != null)
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element)
                    return (Element) n;
        return null;
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
