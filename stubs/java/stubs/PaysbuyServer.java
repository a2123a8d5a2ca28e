// Stand-in for the Paysbuy payment server, run on this machine. It answers the two SOAP calls:
// authentication gives "00" and a reference id of its own when the merchant fields are there ("09"
// when they are not), and the cross-check by invoice answers unpaid ("01") until markPaid(invoice)
// is called. Start: java -cp target/classes stubs.PaysbuyServer [port], then run the app with the
// properties it prints.
package stubs;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PaysbuyServer extends StubServer {
    private final Set<String> paid = new HashSet<>();
    private int refIds = 0;

    public PaysbuyServer(int port) throws IOException {
        super(port);
    }

    public synchronized void markPaid(String invoice) {
        paid.add(invoice);
    }

    @Override
    protected String answer(String path, Map<String, String> params, String body) {
        switch (path) {
            case "/api_paynow/api_paynow.asmx":
                boolean merchant = present(body, "psbID") && present(body, "username")
                    && present(body, "secureCode") && present(body, "inv");
                return soap("api_paynow_authentication_newResponse", "<api_paynow_authentication_newResult>"
                    + (merchant ? "00" + (++refIds) : "09") + "</api_paynow_authentication_newResult>");
            case "/psb_ws/getTransaction.asmx":
                String invoice = field(body, "invoice");
                return soap("getTransactionByInvoiceCheckPostResponse", "<result>" + (paid.contains(invoice) ? "00" : "01")
                    + "</result><Invoice>" + invoice + "</Invoice>");
            default:
                return null;
        }
    }

    private static boolean present(String xml, String tag) {
        String value = field(xml, tag);
        return value != null && !value.isEmpty();
    }

    private static String soap(String response, String content) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<soap:Body><" + response + " xmlns=\"http://tempuri.org/\">" + content + "</" + response
            + "></soap:Body></soap:Envelope>";
    }

    public static void main(String[] args) throws IOException {
        PaysbuyServer server = new PaysbuyServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("-Dpaysbuy.url=http://127.0.0.1:" + server.getPort());
        System.out.println("-Dpaysbuy.demo.url=http://127.0.0.1:" + server.getPort());
    }
}
