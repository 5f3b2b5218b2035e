package core.net;

import org.w3c.dom.Document;

import app.kit.base.net.message.ApiEvent;

/**
 * A camera reply in XML (the Novatek family): the parsed document, code from its Status.
 */
public class XmlResponse extends ApiEvent {

    public Document document;
}
