// Stand-in for the core banking framework's Detail (outside code that cannot be had).
package com.torravio.dto.management;

import com.torravio.dto.GeneralResponse;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class Detail implements Serializable {
    private static final long serialVersionUID = 1L;

    // Header elements in XML order: S = String, I = Integer, D = java.sql.Date (yyyy-MM-dd).
    private static final String[][] HEADER = {
        {"MSG", "S"}, {"MSR", "S"}, {"SUB", "S"}, {"TRN", "S"}, {"VER", "S"}, {"TIP", "S"},
        {"REV", "S"}, {"PRT", "S"}, {"CAN", "S"}, {"TER", "S"}, {"IPA", "S"}, {"SES", "S"},
        {"USR", "S"}, {"PWD", "S"}, {"NPW", "S"}, {"IDI", "S"}, {"ARE", "S"}, {"CIA", "I"},
        {"ROL", "I"}, {"SUC", "I"}, {"OFI", "I"}, {"SEG", "I"}, {"TIM", "I"}, {"FCO", "D"}};

    private final Map<String, Object> header = new LinkedHashMap<String, Object>();
    private final List<Field> fields = new ArrayList<Field>();
    private final List<Table> tables = new ArrayList<Table>();
    private GeneralResponse response;

    public Detail() {
    }

    // The Detail of a parsed toXml() text.
    public Detail(com.torravio.common.helper.XMLParser parser) {
        read(this, parser.getDocument().getDocumentElement());
    }

    // ---- header ----
    private String s(String key) { return (String) header.get(key); }
    private Integer i(String key) { return (Integer) header.get(key); }
    private void put(String key, Object value) {
        if (value == null) {
            header.remove(key);
        } else {
            header.put(key, value);
        }
    }

    public String getMessageId() { return s("MSG"); }
    public void setMessageId(String v) { put("MSG", v); }
    public String getMessageid() { return s("MSG"); }
    public void setMessageid(String v) { put("MSG", v); }
    public String getMessageIdReverse() { return s("MSR"); }
    public void setMessageIdReverse(String v) { put("MSR", v); }
    public void setMessageidreverse(String v) { put("MSR", v); }
    public String getSubsystem() { return s("SUB"); }
    public void setSubsystem(String v) { put("SUB", v); }
    public String getTransaction() { return s("TRN"); }
    public void setTransaction(String v) { put("TRN", v); }
    public String getVersion() { return s("VER"); }
    public void setVersion(String v) { put("VER", v); }
    public String getType() { return s("TIP"); }
    public void setType(String v) { put("TIP", v); }
    public String getReverse() { return s("REV"); }
    public void setReverse(String v) { put("REV", v); }
    public String getProcessType() { return s("PRT"); }
    public void setProcessType(String v) { put("PRT", v); }
    public String getChannel() { return s("CAN"); }
    public void setChannel(String v) { put("CAN", v); }
    public String getTerminal() { return s("TER"); }
    public void setTerminal(String v) { put("TER", v); }
    public String getIpaddress() { return s("IPA"); }
    public void setIpaddress(String v) { put("IPA", v); }
    public String getSessionid() { return s("SES"); }
    public void setSessionid(String v) { put("SES", v); }
    public String getUser() { return s("USR"); }
    public void setUser(String v) { put("USR", v); }
    public String getPassword() { return s("PWD"); }
    public void setPassword(String v) { put("PWD", v); }
    public String getNewpassword() { return s("NPW"); }
    public void setNewpassword(String v) { put("NPW", v); }
    public String getLanguage() { return s("IDI"); }
    public void setLanguage(String v) { put("IDI", v); }
    public String getArea() { return s("ARE"); }
    public void setArea(String v) { put("ARE", v); }
    public Integer getCompany() { return i("CIA"); }
    public void setCompany(Integer v) { put("CIA", v); }
    public Integer getRole() { return i("ROL"); }
    public void setRole(Integer v) { put("ROL", v); }
    public Integer getOriginBranch() { return i("SUC"); }
    public void setOriginBranch(Integer v) { put("SUC", v); }
    public void setOriginbranch(Integer v) { put("SUC", v); }
    public Integer getOriginOffice() { return i("OFI"); }
    public void setOriginOffice(Integer v) { put("OFI", v); }
    public void setOriginoffice(Integer v) { put("OFI", v); }
    public Integer getSecuritylevel() { return i("SEG"); }
    public void setSecuritylevel(Integer v) { put("SEG", v); }
    public Integer getTimeout() { return i("TIM"); }
    public void setTimeout(Integer v) { put("TIM", v); }
    public java.sql.Date getAccountingDate() { return (java.sql.Date) header.get("FCO"); }
    public void setAccountingDate(java.sql.Date v) { put("FCO", v); }
    public void setAccountingdate(java.sql.Date v) { put("FCO", v); }

    // ---- fields ----
    public List<Field> getFields() { return fields; }

    public void addField(Field field) {
        fields.add(field);
    }

    public Field findFieldByName(String name) {
        for (Field f : fields) {
            if (f.getName() != null && f.getName().equals(name)) {
                return f;
            }
        }
        return null;
    }

    public Field findFieldByNameCreate(String name) {
        Field f = findFieldByName(name);
        if (f == null) {
            f = new Field(name, null);
            fields.add(f);
        }
        return f;
    }

    // ---- tables ----
    public List<Table> getTables() { return tables; }

    public int getTablesCount() { return tables.size(); }

    public void addTable(Table table) {
        tables.add(table);
    }

    public void removeTables() {
        tables.clear();
    }

    public Table findTableByName(String name) {
        for (Table t : tables) {
            if (t.getName() != null && t.getName().equals(name)) {
                return t;
            }
        }
        return null;
    }

    public Table findTableByAlias(String alias) {
        for (Table t : tables) {
            if (t.getAlias() != null && t.getAlias().equals(alias)) {
                return t;
            }
        }
        return null;
    }

    // ---- response ----
    public GeneralResponse getResponse() { return response; }
    public void setResponse(GeneralResponse response) { this.response = response; }

    // A deep copy (field values themselves are shared).
    public Detail cloneMe() {
        Detail d = new Detail();
        d.header.putAll(header);
        for (Field f : fields) {
            d.fields.add(f.copy());
        }
        for (Table t : tables) {
            d.tables.add(t.copy());
        }
        if (response != null) {
            d.response = new GeneralResponse(response.getCode(), response.getUserMessage());
            d.response.setStackTrace(response.getStackTrace());
        }
        return d;
    }

    // ---- XML ----
    // <detail><header><MSG>..</MSG>..</header><fields><field name= value=/>..</fields>
    // <tables><table name= alias=><criterion name= value= condition=/><record number=><field/></record></table></tables>
    // <response code= userMessage=><stackTrace>..</stackTrace></response></detail>
    public String toXml() {
        return write(true);
    }

    // Header and response only.
    public String toErrorXml() {
        return write(false);
    }

    // A fresh <header> element with one child element per header value that is set.
    public Node getHeaderNode() {
        Document doc = newBuilder().newDocument();
        return header(doc);
    }

    private Element header(Document doc) {
        Element h = doc.createElement("header");
        for (String[] k : HEADER) {
            Object v = header.get(k[0]);
            if (v != null) {
                Element e = doc.createElement(k[0]);
                e.setTextContent(v.toString());
                h.appendChild(e);
            }
        }
        return h;
    }

    private String write(boolean full) {
        Document doc = newBuilder().newDocument();
        Element root = doc.createElement("detail");
        doc.appendChild(root);
        root.appendChild(header(doc));
        if (full) {
            Element fs = doc.createElement("fields");
            root.appendChild(fs);
            for (Field f : fields) {
                fs.appendChild(field(doc, f));
            }
            Element ts = doc.createElement("tables");
            root.appendChild(ts);
            for (Table t : tables) {
                Element te = doc.createElement("table");
                attr(te, "name", t.getName());
                attr(te, "alias", t.getAlias());
                if (t.isFinancial()) te.setAttribute("financial", "true");
                if (t.isReadonly()) te.setAttribute("readonly", "true");
                if (t.isSpecial()) te.setAttribute("special", "true");
                if (t.getIBloque() != 0) te.setAttribute("block", String.valueOf(t.getIBloque()));
                for (Criterion c : t.getCriteria()) {
                    Element ce = doc.createElement("criterion");
                    attr(ce, "name", c.getName());
                    attr(ce, "alias", c.getAlias());
                    attr(ce, "value", c.getValue());
                    attr(ce, "condition", c.getCondition());
                    te.appendChild(ce);
                }
                for (Record r : t.getRecords()) {
                    Element re = doc.createElement("record");
                    attr(re, "number", r.getNumber());
                    for (Field f : r.getFields()) {
                        re.appendChild(field(doc, f));
                    }
                    te.appendChild(re);
                }
                ts.appendChild(te);
            }
        }
        if (response != null) {
            Element re = doc.createElement("response");
            attr(re, "code", response.getCode());
            attr(re, "userMessage", response.getUserMessage());
            if (response.getStackTrace() != null) {
                Element st = doc.createElement("stackTrace");
                st.setTextContent(response.getStackTrace());
                re.appendChild(st);
            }
            root.appendChild(re);
        }
        try {
            Transformer tr = TransformerFactory.newInstance().newTransformer();
            tr.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter w = new StringWriter();
            tr.transform(new DOMSource(doc), new StreamResult(w));
            return w.toString();
        } catch (Exception e) {
            throw new IllegalStateException("No se pudo escribir el XML del Detail", e);
        }
    }

    private static Element field(Document doc, Field f) {
        Element e = doc.createElement("field");
        attr(e, "name", f.getName());
        attr(e, "alias", f.getAlias());
        attr(e, "value", f.getValue());
        attr(e, "oldValue", f.getOldValue());
        if (f.getType() != null) e.setAttribute("type", f.getType().name());
        return e;
    }

    private static void attr(Element e, String name, Object value) {
        if (value != null) {
            e.setAttribute(name, value.toString());
        }
    }

    private static String attr(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    private static DocumentBuilder newBuilder() {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            DocumentBuilder b = f.newDocumentBuilder();
            b.setErrorHandler(new DefaultHandler() {
                @Override
                public void fatalError(SAXParseException e) throws SAXParseException {
                    throw e;
                }
            });
            return b;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> l = new ArrayList<Element>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                l.add((Element) n);
            }
        }
        return l;
    }

    private static Element child(Element parent, String name) {
        List<Element> l = children(parent, name);
        return l.isEmpty() ? null : l.get(0);
    }

    private static Field readField(Element e) {
        Field f = new Field(attr(e, "name"), attr(e, "value"));
        f.setAlias(attr(e, "alias"));
        f.setOldValue(attr(e, "oldValue"));
        if (attr(e, "type") != null) f.setType(FieldType.valueOf(attr(e, "type")));
        return f;
    }

    // Reads toXml()/toErrorXml() text; anything else throws IllegalArgumentException.
    public static Detail valueOf(String xml) {
        if (xml == null) {
            throw new IllegalArgumentException("El XML del Detail es nulo");
        }
        try {
            Detail d = new Detail();
            read(d, newBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement());
            return d;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("No es un XML de Detail: " + e.getMessage(), e);
        }
    }

    // Fills d from a <detail> element (the form toXml() writes).
    private static void read(Detail d, Element root) {
        if (!"detail".equals(root.getNodeName())) {
            throw new IllegalArgumentException("No es un XML de Detail: raiz <" + root.getNodeName() + ">");
        }
        Element h = child(root, "header");
        for (String[] k : HEADER) {
            Element e = child(h, k[0]);
            if (e != null) {
                String v = e.getTextContent();
                d.put(k[0], "I".equals(k[1]) ? (Object) Integer.valueOf(v.trim())
                        : "D".equals(k[1]) ? (Object) java.sql.Date.valueOf(v.trim()) : v);
            }
        }
        for (Element e : children(child(root, "fields"), "field")) {
            d.fields.add(readField(e));
        }
        for (Element te : children(child(root, "tables"), "table")) {
            Table t = new Table(attr(te, "name"), attr(te, "alias"));
            t.setFinancial("true".equals(attr(te, "financial")));
            t.setReadonly("true".equals(attr(te, "readonly")));
            t.setSpecial("true".equals(attr(te, "special")));
            if (attr(te, "block") != null) t.setIBloque(Integer.parseInt(attr(te, "block")));
            for (Element ce : children(te, "criterion")) {
                Criterion c = new Criterion(attr(ce, "name"), attr(ce, "value"));
                c.setAlias(attr(ce, "alias"));
                c.setCondition(attr(ce, "condition"));
                t.addCriterion(c);
            }
            for (Element re : children(te, "record")) {
                String n = attr(re, "number");
                Record r = new Record(n == null ? null : Integer.valueOf(n));
                for (Element fe : children(re, "field")) {
                    r.addField(readField(fe));
                }
                t.addRecord(r);
            }
            d.tables.add(t);
        }
        Element re = child(root, "response");
        if (re != null) {
            d.response = new GeneralResponse(attr(re, "code"), attr(re, "userMessage"));
            Element st = child(re, "stackTrace");
            if (st != null) d.response.setStackTrace(st.getTextContent());
        }
    }
}
