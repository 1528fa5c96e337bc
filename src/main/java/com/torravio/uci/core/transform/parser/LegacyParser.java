/*
 * Converts data between a Detail object and a MensajeXml document in both directions, driven by
 * mapping rows loaded by process type from the Tdetailintegrationmessagemapping table.
 * parseFit2ToFit1 fills the document's CAB header from configuration and the Detail header. It
 * then walks the Detail to MensajeXml rows in sequence, writing each value into a CRI, CAM or DEP
 * node found by XPath and cloning a record template when a block needs more records.
 * parseFit1ToFit2 walks the reverse rows, reads node text back into Detail fields and table
 * records, and then copies the RES code, message and stack trace. Mapping rows are cached
 * statically per process type, while record templates and counts per block belong to the instance.
 */
package com.torravio.uci.core.transform.parser;

import com.TorraVio.xml.Mensaje.MensajeXml;
import com.TorraVio.xml.Parser.ParserMensaje;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.XMLParser;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.uci.Tdetailintegrationmessagemapping;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.core.fit.uci.LegacyHelper;
import com.torravio.util.Pair;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.IteratorUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LegacyParser {

    /**
     * Element names for a field's value; every write lookup tries NVL first and falls back to VAL,
     * so a document may carry either one.
     */
    public static final String NVL = "NVL";

    public static final String VAL = "VAL";

    /**
     * Fragments of the log messages built in the response record loops.
     */
    public static final String _CAMPO_ = "Campo ";

    public static final String _REGISTRO_ = ", registro ";

    /**
     * Error code thrown when a dotted DEPFIELD or DEPRECORDFIELD name does not split into exactly
     * two parts.
     */
    public static final String _LEG_007_ = "LEG-007";

    /**
     * Escaped because String.split takes a regular expression; a bare dot would match every
     * character and leave no parts at all.
     */
    public static final String SPLIT_REGEX = "\\.";

    /**
     * Source or target of the conversion depending on direction: parseFit2ToFit1 reads it, and
     * parseFit1ToFit2 fills it in and returns it.
     */
    private Detail detail = new Detail();

    /**
     * The document both conversions work on; parseFit2ToFit1 edits its DOM in place before handing
     * it to ParserMensaje.
     */
    private MensajeXml mensajeXml = new MensajeXml();

    /**
     * Serves as the key of the mapping cache and as the value bound to cmapeomensaje in the HQL
     * query.
     */
    private String processType = "";

    /**
     * Loads every mapping row for a process type, ordered by secuencia. The order matters because
     * the first row that writes into a block captures that block's record template.
     */
    private static final String HQL_MENSAJEXML_MAPFIELDS = "from com.torravio.hb.persistence.uci.Tdetailintegrationmessagemapping tmmd where "
            + "tmmd.pk.cmapeomensajeintegracion=:cmapeomensaje order by tmmd.pk.secuencia";

    private static final String MENSAJEXML_CRITERION_PATTERN = ("/FITBANK/DET/BLQ[@NBQ=''{0}'']/CRI[COD[text()=''{1}'']]/VAL");

    /**
     * Always targets the first CAM with the given NOM; {2} is the value element name, NVL or VAL.
     */
    private static final String MENSAJEXML_CONTROLFIELD_PATTERN = ("/FITBANK/DET/BLQ[@NBQ=''{0}'']/CAM[NOM[text()=''{1}'']][1]/{2}");

    /**
     * {2} is the 1-based XPath position among the CAM elements sharing a NOM, which is how records
     * are addressed inside a block; position 2 is the second record's copy of that field.
     */
    private static final String MENSAJEXML_BLOCKFIELD_PATTERN = ("/FITBANK/DET/BLQ[@NBQ=''{0}'']/CAM[NOM[text()=''{1}'']][{2}]/{3}");

    /**
     * Addresses the first DEP named {2} inside the first CAM named {1}, reading or writing its {3}
     * child.
     */
    private static final String MENSAJEXML_DEPFIELD_PATTERN = ("/FITBANK/DET/BLQ[@NBQ=''{0}'']/CAM[NOM[text()=''{1}'']][1]/DEP[NOM[text()=''{2}'']][1]/{3}");

    /**
     * Record-indexed form of the DEP pattern: {2} selects the CAM occurrence and {3} the DEP
     * beneath it.
     */
    private static final String MENSAJEXML_DEPRECORDFIELD_PATTERN = ("/FITBANK/DET/BLQ[@NBQ=''{0}'']/CAM[NOM[text()=''{1}'']][{2}]/DEP[NOM[text()=''{3}'']][1]/{4}");

    private static final String MENSAJEXML_RESPONSE_CODE_PATTERN = "/FITBANK/RES/COD";

    private static final String MENSAJEXML_RESPONSE_MESSAGE_PATTERN = "/FITBANK/RES/DSC";

    private static final String MENSAJEXML_RESPONSE_STACKTRACE_PATTERN = "/FITBANK/RES/DSP";

    /**
     * Selects the first NRO sibling that has an earlier ODB sibling whose text is {0}. For RES
     * children ODB=A, NRO=7, ODB=B, NRO=9 and {0}=B, the result is the NRO holding 9; with {0}=A
     * it is the one holding 7.
     */
    private static final String MENSAJEXML_RESPONSEFIELD_PATTERN = "/FITBANK/RES/NRO[preceding-sibling::ODB[text()=''{0}'']][1]";

    private static final String MENSAJEXML_BLOCK_PATTERN = ("/FITBANK/DET/BLQ[@NBQ=''{0}'']");

    /**
     * Shared by all instances: maps a process type to every mapping row of that type, for both
     * directions. Entries stay until clearMapDetails or clearMapDetailByKey removes them.
     */
    private static final ConcurrentHashMap<String, List<Tdetailintegrationmessagemapping>> MESSAGESMAPDETAIL_MAP = new ConcurrentHashMap<String, List<Tdetailintegrationmessagemapping>>();

    /**
     * Per block name, detached clones of the block's non-CRI children, taken on the first write
     * into that block. Each extra record appends fresh clones of this list. The map lives as long
     * as the parser, so every mapping row that targets the same block shares it.
     */
    private final Map<String, List<Node>> recordsPerBlock = new HashMap<String, List<Node>>();

    /**
     * Per block name, how many records the block holds after the record loops. It starts at 1 when
     * the template is captured, rises by one per appended record, and is written to the block's
     * NRG attribute.
     */
    private final Map<String, Integer> numberOfRecordsPerBlock = new HashMap<String, Integer>();

    /**
     * @param pDetail
     * @param pMensajeXml
     */
    public LegacyParser(Detail pDetail, MensajeXml pMensajeXml) {
        // Process type 001 is used when the caller gives none.
        this(pDetail, pMensajeXml, "001");
    }

    /**
     * @param pDetail
     * @param pMensajeXml
     * @param pProcessType
     */
    public LegacyParser(Detail pDetail, MensajeXml pMensajeXml, String pProcessType) {
        this.detail = pDetail;
        this.mensajeXml = pMensajeXml;
        // Selects which mapping rows getMappingDetail returns, and therefore which fields are
        // converted.
        this.processType = pProcessType;
    }

    /**
     * Transforms a message from the FIT2 format to FIT1 format.
     * @return the legacy MensajeXml
     * @throws Exception
     */
    public MensajeXml parseFit2ToFit1() throws Exception {
        // The document is edited in place, header first and then body, and the same DOM is then
        // passed to ParserMensaje.parse to build the result.
        Document document = mensajeXml.getDocument();
        parseFit1Header(document);
        parseFit1Body(document);
        return ParserMensaje.parse(document);
    }

    /**
     * Reverse direction: fills the Detail held by this parser from the document's DET block and
     * then its RES block, and returns that same Detail object.
     */
    public Detail parseFit1ToFit2() throws Exception {
        Document document = mensajeXml.getDocument();
        parseFit2Body(document);
        parseFit2Response(document);
        return getDetail();
    }

    /**
     * Parse header fields (CAB tag)
     * @param pMessage
     * @throws Exception
     */
    private void parseFit1Header(Document pMessage) throws Exception {
        // Snapshot of the Detail header's child names and text. Entries are removed as they are
        // consumed, so a name that repeats in CAB is filled only once.
        ConcurrentHashMap<String, String> detailHeaderMap = new ConcurrentHashMap<String, String>();
        NodeList dhChilds = detail.getHeaderNode().getChildNodes();
        for (int i = 0; i < dhChilds.getLength(); i++) {
            Node child = dhChilds.item(i);
            detailHeaderMap.put(child.getNodeName(), child.getTextContent());
        }

        // Expects a CAB element; only the first one is used, and its children are rewritten in
        // place.
        Node mxHead = pMessage.getElementsByTagName("CAB").item(0);
        NodeList mxhChilds = mxHead.getChildNodes();
        Configuration conf = PropertiesHandler.getConfig("fitlegacy");
        Node defNode = null;
        for (int i = 0; i < mxhChilds.getLength(); i++) {
            Node child = mxhChilds.item(i);
            if (defNode == null) {
                defNode = child.cloneNode(true);
            }

            // A non-blank fitlegacy setting named fit1.mapping.header.<node name> overrides
            // everything else for that child. SUB, TRN and VER keep the document's own text when
            // no setting exists; every other child goes through setHeaderValue.
            String fieldKey = "fit1.mapping.header." + child.getNodeName();
            String fieldValue = conf.getString(fieldKey, "");
            if (StringUtils.isNotBlank(fieldValue)) {
                child.setTextContent(fieldValue);
            } else if ("SUB".equals(child.getNodeName()) || "TRN".equals(child.getNodeName()) || "VER".equals(child.getNodeName())) {
                // Do nothing...
            } else {
                this.setHeaderValue(child, detailHeaderMap);
            }
        }
    }

    /**
     * @param child
     * @param detailHeaderMap
     */
    private void setHeaderValue(Node child, ConcurrentHashMap<String, String> detailHeaderMap) {
        // Copies the same-named Detail header value first. FTR and TPR are overwritten afterwards
        // regardless, so those two never keep the copied text.
        if (detailHeaderMap.containsKey(child.getNodeName())) {
            child.setTextContent(detailHeaderMap.get(child.getNodeName()));
            detailHeaderMap.remove(child.getNodeName());
        }
        if ("FTR".equals(child.getNodeName())) {
            // FTR receives the current local time in the form yyyy-MM-dd HH:mm:ss.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            child.setTextContent(sdf.format(new Date(System.currentTimeMillis())));
        }

        if ("TPR".equals(child.getNodeName())) {
            // TPR comes from the Detail field of that name rather than from the header node.
            child.setTextContent(LegacyHelper.getDetailFieldValue(detail, "TPR"));
        }
    }

    /**
     * Collects the Detail's top-level fields whose names start with LH_, keyed by name with their
     * string values.
     */
    private Map<String, String> getHeaderFields() {
        final Map<String, String> headerFields = new HashMap<String, String>();
        CollectionUtils.forAllDo(IteratorUtils.toList(detail.getFields().iterator()), new Closure() {

            @Override
            public void execute(Object o) {
                Field field = (Field) o;
                if (field.getName().startsWith("LH_")) {
                    headerFields.put(field.getName(), field.getStringValue());
                }
            }
        });
        return headerFields;
    }

    /**
     * @param oTable
     * @param oField
     * @param dTable
     * @param dField
     * @throws Exception
     */
    private Pair<String, String> setCriteriaField(String oTable, String oField, String dTable, String dField) throws Exception {
        // Only builds the target path and value. The write happens in setNodeValue, which applies
        // the mapping row's verifyValue rule first.
        String value = LegacyHelper.getTableCriterionValue(detail, oTable, oField);
        String xpath = MessageFormat.format(MENSAJEXML_CRITERION_PATTERN, dTable, dField);
        return new Pair<String, String>(xpath, value);
    }

    /**
     * @param xmlParser
     * @param oField
     * @param dTable
     * @param dField
     * @throws Exception
     */
    private Pair<String, String> setControlField(XMLParser xmlParser, String oField, String dTable, String dField) throws Exception {
        String value = LegacyHelper.getDetailFieldValue(detail, oField);
        // Prefers the NVL child. The VAL path is returned without checking that it exists, and
        // setNodeValue skips a path that matches nothing.
        String xpath = MessageFormat.format(MENSAJEXML_CONTROLFIELD_PATTERN, dTable, dField, NVL);
        Node node = xmlParser.findNode(xpath);
        if (node == null) {
            xpath = MessageFormat.format(MENSAJEXML_CONTROLFIELD_PATTERN, dTable, dField, VAL);
        }
        return new Pair<String, String>(xpath, value);
    }

    /**
     * @param xmlParser
     * @param oField
     * @param dTable
     * @param dFieldOrig
     * @throws Exception
     */
    private Pair<String, String> setDependencyField(XMLParser xmlParser, String oField, String dTable, String dFieldOrig) throws Exception {
        // dFieldOrig must have the form CAMPO.CAMPODEP. ACC.TYP gives field ACC and dependency
        // TYP, while ACC.TYP.X and ACC. both fail with LEG-007, because split drops trailing empty
        // parts.
        String[] fields = dFieldOrig.split(SPLIT_REGEX);
        if (fields.length != 2) {
            throw new TorravioException(_LEG_007_, "CAMPO " + dFieldOrig + " TIPO DEPFIELD MAL DEFINIDO, DEBE CUMPLIR LA FORMA CAMPO.CAMPODEP");
        }
        String dField = fields[0];
        String dDepField = fields[1];
        String value = LegacyHelper.getDetailFieldValue(detail, oField);

        String xpath = MessageFormat.format(MENSAJEXML_DEPFIELD_PATTERN, dTable, dField, dDepField, NVL);
        Node node = xmlParser.findNode(xpath);
        if (node == null) {
            xpath = MessageFormat.format(MENSAJEXML_DEPFIELD_PATTERN, dTable, dField, dDepField, VAL);
        }
        return new Pair<String, String>(xpath, value);
    }

    /**
     * @param xmlParser
     * @param tmmd
     * @param oTable
     * @param oField
     * @param dTable
     * @param dField
     * @throws Exception
     */
    private void setRecordField(XMLParser xmlParser, Tdetailintegrationmessagemapping tmmd, String oTable, String oField, String dTable, String dField) throws Exception {
        // Loop mode applies only when both record numbers are blank. Otherwise exactly one source
        // record is copied to one destination record.
        boolean loop = StringUtils.isBlank(tmmd.getRegistroorigen()) && StringUtils.isBlank(tmmd.getRegistrodestino());
        // Source records count from 0 and XPath positions from 1, hence the different defaults.
        // Only null receives the default; an empty or blank string reaches Integer.valueOf, which
        // throws NumberFormatException.
        Integer oRecord = Integer.valueOf(StringUtils.defaultString(tmmd.getRegistroorigen(), "0"));
        Integer dRecord = Integer.valueOf(StringUtils.defaultString(tmmd.getRegistrodestino(), "1"));

        Node node;
        // A missing destination block is logged and the mapping row is skipped.
        Node blockNode = xmlParser.findNode(MessageFormat.format(MENSAJEXML_BLOCK_PATTERN, dTable));
        if (blockNode == null) {
            UCILogger.getInstance().warning("Bloque " + dTable + " no encontrado en el MensajeXML");
            return;
        }
        List<Node> blockRecordNodes = new LinkedList<Node>();

        // Example in loop mode, with source values a, b and c in records 0 to 2 and nothing in
        // record 3. Pass one writes a at CAM position 1 and captures the template with count 1.
        // Passes two and three find no CAM at positions 2 and 3, so they append template clones,
        // raise the count to 3 and write b and c. Pass four reads a blank value and stops, and NRG
        // becomes 3.
        do {
            String value = LegacyHelper.getTableRecordFieldValue(detail, oTable, oRecord, oField);
            value = LegacyHelper.verifyValue(value, tmmd);

            // A NO_OBJECT or blank value ends the loop, so the first empty source record marks the
            // end of the copied rows.
            if ("NO_OBJECT".equals(value) || StringUtils.isBlank(value)) {
                break;
            }

            String xpath = MessageFormat.format(MENSAJEXML_BLOCKFIELD_PATTERN, dTable, dField, dRecord, NVL);

            node = xmlParser.findNode(xpath);
            if (node == null) {
                xpath = MessageFormat.format(MENSAJEXML_BLOCKFIELD_PATTERN, dTable, dField, dRecord, VAL);
                node = xmlParser.findNode(xpath);
            }

            if (node != null) {
                // The template is captured before the value is written, so it holds the block's
                // text as it stood at that moment. Appended records start with that text until
                // later rows overwrite it.
                if (!this.recordsPerBlock.containsKey(dTable)) {
                    NodeList childs = blockNode.getChildNodes();
                    for (int i = 0; i < childs.getLength(); i++) {
                        Node childNode = childs.item(i);
                        if (!"CRI".equals(childNode.getNodeName())) {
                            blockRecordNodes.add(childNode.cloneNode(true));
                        }
                    }
                    // The list is stored once, and every append clones it again, so the stored
                    // nodes themselves are never attached to the document.
                    this.recordsPerBlock.put(dTable, blockRecordNodes);
                    this.numberOfRecordsPerBlock.put(dTable, 1);
                }
                node.setTextContent(value);
            } else {
                // Position dRecord does not exist yet. A record is added only if the block has
                // this field at position 1; otherwise node stays null and the loop ends without
                // writing.
                xpath = MessageFormat.format(MENSAJEXML_BLOCKFIELD_PATTERN, dTable, dField, "1", NVL);
                node = xmlParser.findNode(xpath);

                if (node == null) {
                    xpath = MessageFormat.format(MENSAJEXML_BLOCKFIELD_PATTERN, dTable, dField, "1", VAL);
                    node = xmlParser.findNode(xpath);
                }

                if (node != null) {
                    // If no template was captured for this block, for example when a fixed
                    // destination record above 1 is the first write, nothing is appended and the
                    // count is not raised.
                    if (this.recordsPerBlock.containsKey(dTable)) {
                        for (Node newNode : this.recordsPerBlock.get(dTable)) {
                            blockNode.appendChild(newNode.cloneNode(true));
                        }
                    }
                    if (this.numberOfRecordsPerBlock.containsKey(dTable)) {
                        Integer current = this.numberOfRecordsPerBlock.get(dTable);
                        this.numberOfRecordsPerBlock.put(dTable, current + 1);
                    }

                    // Looks the field up again, now inside the record that was just appended.
                    xpath = MessageFormat.format(MENSAJEXML_BLOCKFIELD_PATTERN, dTable, dField, dRecord, NVL);
                    node = xmlParser.findNode(xpath);
                    if (node == null) {
                        xpath = MessageFormat.format(MENSAJEXML_BLOCKFIELD_PATTERN, dTable, dField, dRecord, VAL);
                    }
                    node = xmlParser.findNode(xpath);
                    if (node != null) {
                        node.setTextContent(value);
                    }
                }
            }
            // With fixed record numbers a single pass is made.
            if (!loop) {
                break;
            }
            oRecord++;
            dRecord++;
        } while (node != null);

        // NRG receives the running count for the block, which includes records created by earlier
        // mapping rows for the same block.
        if (loop && this.numberOfRecordsPerBlock.containsKey(dTable)) {
            NamedNodeMap nnm = blockNode.getAttributes();
            Node nrgNode = nnm.getNamedItem("NRG");
            if (nrgNode != null) {
                nrgNode.setNodeValue(String.valueOf(this.numberOfRecordsPerBlock.get(dTable)));
            }
        }
    }

    /**
     * @param xmlParser
     * @param tmmd
     * @param oTable
     * @param oField
     * @param dTable
     * @param dFieldOrig
     * @throws Exception
     */
    private void setDependencyRecordField(XMLParser xmlParser, Tdetailintegrationmessagemapping tmmd, String oTable, String oField, String dTable, String dFieldOrig) throws Exception {
        // Runs the same record loop as setRecordField, but the value goes into the DEP child named
        // by the part after the dot. A name without exactly one dot fails with LEG-007.
        String[] fields = dFieldOrig.split(SPLIT_REGEX);
        if (fields.length != 2) {
            throw new TorravioException(_LEG_007_, "CAMPO " + dFieldOrig + " TIPO DEPRECORDFIELD MAL DEFINIDO, DEBE CUMPLIR LA FORMA CAMPO.CAMPODEP");
        }
        String dField = fields[0];
        String dDepField = fields[1];

        boolean loop = (StringUtils.isBlank(tmmd.getRegistroorigen()) && StringUtils.isBlank(tmmd.getRegistrodestino()));
        Integer oRecord = Integer.valueOf(StringUtils.defaultString(tmmd.getRegistroorigen(), "0"));
        Integer dRecord = Integer.valueOf(StringUtils.defaultString(tmmd.getRegistrodestino(), "1"));

        Node node;
        Node blockNode = xmlParser.findNode(MessageFormat.format(MENSAJEXML_BLOCK_PATTERN, dTable));
        if (blockNode == null) {
            UCILogger.getInstance().warning("Bloque " + dTable + " no encontrado en el MensajeXML");
            return;
        }
        List<Node> blockRecordNodes = new LinkedList<Node>();

        do {
            String value = LegacyHelper.getTableRecordFieldValue(detail, oTable, oRecord, oField);
            value = LegacyHelper.verifyValue(value, tmmd);

            if ("NO_OBJECT".equals(value) || StringUtils.isBlank(value)) {
                break;
            }

            String xpath = MessageFormat.format(MENSAJEXML_DEPRECORDFIELD_PATTERN, dTable, dField, dRecord, dDepField, NVL);
            node = xmlParser.findNode(xpath);
            if (node == null) {
                xpath = MessageFormat.format(MENSAJEXML_DEPRECORDFIELD_PATTERN, dTable, dField, dRecord, dDepField, VAL);
                node = xmlParser.findNode(xpath);
            }

            if (node != null) {
                // Template and count are keyed by block name, the same as in setRecordField, so
                // plain and dependency record rows for one block extend the same set of records.
                if (!this.recordsPerBlock.containsKey(dTable)) {
                    NodeList childs = blockNode.getChildNodes();
                    for (int i = 0; i < childs.getLength(); i++) {
                        Node childNode = childs.item(i);
                        if (!"CRI".equals(childNode.getNodeName())) {
                            blockRecordNodes.add(childNode.cloneNode(true));
                        }
                    }
                    this.recordsPerBlock.put(dTable, blockRecordNodes);
                    this.numberOfRecordsPerBlock.put(dTable, 1);
                }
                node.setTextContent(value);
            } else {
                xpath = MessageFormat.format(MENSAJEXML_DEPRECORDFIELD_PATTERN, dTable, dField, "1", dDepField, NVL);
                node = xmlParser.findNode(xpath);

                if (node == null) {
                    xpath = MessageFormat.format(MENSAJEXML_DEPRECORDFIELD_PATTERN, dTable, dField, "1", dDepField, VAL);
                    node = xmlParser.findNode(xpath);
                }

                if (node != null) {
                    if (this.recordsPerBlock.containsKey(dTable)) {
                        for (Node newNode : this.recordsPerBlock.get(dTable)) {
                            blockNode.appendChild(newNode.cloneNode(true));
                        }
                    }
                    if (this.numberOfRecordsPerBlock.containsKey(dTable)) {
                        Integer current = this.numberOfRecordsPerBlock.get(dTable);
                        this.numberOfRecordsPerBlock.put(dTable, current + 1);
                    }

                    xpath = MessageFormat.format(MENSAJEXML_DEPRECORDFIELD_PATTERN, dTable, dField, dRecord, dDepField, NVL);
                    node = xmlParser.findNode(xpath);
                    if (node == null) {
                        xpath = MessageFormat.format(MENSAJEXML_DEPRECORDFIELD_PATTERN, dTable, dField, dRecord, dDepField, VAL);
                    }
                    node = xmlParser.findNode(xpath);
                    if (node != null) {
                        node.setTextContent(value);
                    }
                }
            }
            if (!loop) {
                break;
            }
            oRecord++;
            dRecord++;
        } while (node != null);

        if (loop && this.numberOfRecordsPerBlock.containsKey(dTable)) {
            NamedNodeMap nnm = blockNode.getAttributes();
            Node nrgNode = nnm.getNamedItem("NRG");
            if (nrgNode != null) {
                nrgNode.setNodeValue(String.valueOf(this.numberOfRecordsPerBlock.get(dTable)));
            }
        }
    }

    /**
     * @param xmlParser
     * @param tmmd
     * @param pair
     * @throws Exception
     */
    private void setNodeValue(XMLParser xmlParser, Tdetailintegrationmessagemapping tmmd, Pair<String, String> pair) throws Exception {
        String xpath = pair.getFirst();
        String value = pair.getSecond();

        // The mapping row's verifyValue rule runs before the write. NO_OBJECT becomes an empty
        // string, so the target node is cleared instead of keeping its old text, and a path that
        // matches nothing is skipped silently.
        value = LegacyHelper.verifyValue(value, tmmd);
        if ("NO_OBJECT".equals(value)) {
            value = "";
        }
        Node node = xmlParser.findNode(xpath);
        if (node != null) {
            node.setTextContent(value);
        }
    }

    /**
     * Parse body fields (DET tag)
     * @param pMessage
     * @throws Exception
     */
    private void parseFit1Body(Document pMessage) throws Exception {
        XMLParser xmlParser = new XMLParser(pMessage);
        // Only rows keyed from Detail to MensajeXml are used, in secuencia order.
        List<Tdetailintegrationmessagemapping> ltmmd = this.getMappingDetail("Detail", "MensajeXml");
        for (Tdetailintegrationmessagemapping tmmd : ltmmd) {
            String fieldType = tmmd.getTipocampo();
            if (StringUtils.isBlank(fieldType)) {
                continue;
            }
            // Null table and field names become empty strings, which then appear as empty values
            // inside the XPath predicates.
            String oTable = StringUtils.defaultString(tmmd.getTablaorigen(), "");
            String oField = StringUtils.defaultString(tmmd.getCampoorigen(), "");
            String dTable = StringUtils.defaultString(tmmd.getTabladestino(), "");
            String dField = StringUtils.defaultString(tmmd.getCampodestino(), "");

            Pair<String, String> pair;
            // CRITERIA, CONTROL and DEPFIELD return a path and value for the shared write at the
            // end of the loop. The record types write their own values and skip that write, and
            // unknown types are logged and skipped.
            if ("CRITERIA".equals(fieldType)) {
                pair = this.setCriteriaField(oTable, oField, dTable, dField);
            } else if ("CONTROL".equals(fieldType)) {
                pair = this.setControlField(xmlParser, oField, dTable, dField);
            } else if ("DEPFIELD".equals(fieldType)) {
                pair = this.setDependencyField(xmlParser, oField, dTable, dField);
            } else

            if ("RECORDFIELD".equals(fieldType)) {
                this.setRecordField(xmlParser, tmmd, oTable, oField, dTable, dField);
                continue;
            }

            else if ("DEPRECORDFIELD".equals(fieldType)) {
                this.setDependencyRecordField(xmlParser, tmmd, oTable, oField, dTable, dField);
                continue;
            }

            else {
                UCILogger.getInstance().warning("Tipo de proceso " + fieldType + " no reconocido para el mapeo Detail -> MensajeXml");
                continue;
            }

            this.setNodeValue(xmlParser, tmmd, pair);
        }
    }

    /**
     * @param pDocument
     * @throws Exception
     */
    private void parseFit2Body(Document pDocument) throws Exception {
        XMLParser xmlParser = new XMLParser(pDocument);
        // Uses the opposite row set, MensajeXml to Detail. There is no CRITERIA case here, so such
        // rows are logged as unrecognised.
        List<Tdetailintegrationmessagemapping> ltmmd = this.getMappingDetail("MensajeXml", "Detail");
        for (Tdetailintegrationmessagemapping tmmd : ltmmd) {
            String fieldType = tmmd.getTipocampo();
            if (StringUtils.isBlank(fieldType)) {
                continue;
            }
            String oTable = StringUtils.defaultString(tmmd.getTablaorigen(), "");
            String oField = StringUtils.defaultString(tmmd.getCampoorigen(), "");
            String dTable = StringUtils.defaultString(tmmd.getTabladestino(), "");
            String dField = StringUtils.defaultString(tmmd.getCampodestino(), "");

            if ("CONTROL".equals(fieldType)) {
                // The origin table names the source block, and the destination field is a
                // top-level Detail field.
                this.setResponseControlField(xmlParser, tmmd, oTable, oField, dField);

            } else if ("DEPFIELD".equals(fieldType)) {
                this.setResponseDependencyField(xmlParser, tmmd, oTable, oField, dField);

            } else if ("RESPONSEFIELD".equals(fieldType)) {
                this.setResponseField(xmlParser, tmmd, oField, dField);

            } else if ("RECORDFIELD".equals(fieldType)) {
                this.setResponseRecordField(xmlParser, tmmd, oTable, oField, dTable, dField);
            } else if ("DEPRECORDFIELD".equals(fieldType)) {
                this.setResponseDependencyRecordField(xmlParser, tmmd, oTable, oField, dTable, dField);
            } else {
                UCILogger.getInstance().warning("Tipo de proceso " + fieldType + " no reconocido para el mapeo MensajeXml -> Detail");
            }
        }
    }

    /**
     * @param xmlParser
     * @param tmmd
     * @param oTable
     * @param oField
     * @param dField
     */
    private void setResponseControlField(XMLParser xmlParser, Tdetailintegrationmessagemapping tmmd, String oTable, String oField, String dField) throws Exception {
        // Only VAL is read here, unlike the NVL-first lookup used when writing.
        String xpath = MessageFormat.format(MENSAJEXML_CONTROLFIELD_PATTERN, oTable, oField, VAL);
        Node node = xmlParser.findNode(xpath);
        String value;
        if (node != null) {
            value = node.getTextContent();
        } else {
            UCILogger.getInstance().warning("Campo de control " + oField + " no encontrado en el bloque " + oTable);
            // When the node is missing, the value is whatever verifyValue returns for an empty
            // input under this mapping row.
            value = LegacyHelper.verifyValue("", tmmd);
        }

        // Blank values are not written, so whatever the Detail field held before stays unchanged.
        if (StringUtils.isNotBlank(value)) {
            getDetail().findFieldByNameCreate(dField).setValue(value);
        }
    }

    /**
     * @param xmlParser
     * @param tmmd
     * @param oTable
     * @param oFieldOrig
     * @param dField
     */
    private void setResponseDependencyField(XMLParser xmlParser, Tdetailintegrationmessagemapping tmmd, String oTable, String oFieldOrig, String dField) throws Exception {
        // The dotted origin name selects a DEP child inside the first CAM named by the part before
        // the dot. The same two-part rule and LEG-007 error apply.
        String[] fields = oFieldOrig.split(SPLIT_REGEX);
        if (fields.length != 2) {
            throw new TorravioException(_LEG_007_, "CAMPO TIPO DEPFIELD MAL DEFINIDO, DEBE CUMPLIR LA FORMA CAMPO.CAMPODEP");
        }
        String oField = fields[0];
        String oDepField = fields[1];

        String xpath = MessageFormat.format(MENSAJEXML_DEPFIELD_PATTERN, oTable, oField, oDepField, VAL);
        Node node = xmlParser.findNode(xpath);
        String value;
        if (node != null) {
            value = node.getTextContent();
        } else {
            UCILogger.getInstance().warning("Campo de control " + oField + " no encontrado en el bloque " + oTable);
            value = LegacyHelper.verifyValue("", tmmd);
        }

        if (StringUtils.isNotBlank(value)) {
            getDetail().findFieldByNameCreate(dField).setValue(value);
        }
    }

    /**
     * @param xmlParser
     * @param tmmd
     * @param oField
     * @param dField
     */
    private void setResponseField(XMLParser xmlParser, Tdetailintegrationmessagemapping tmmd, String oField, String dField) throws Exception {
        // Only {0} appears in this pattern, so the lookup depends on oField alone.
        String xpath = MessageFormat.format(MENSAJEXML_RESPONSEFIELD_PATTERN, oField, VAL);
        Node node = xmlParser.findNode(xpath);
        String value;
        if (node != null) {
            value = node.getTextContent();
        } else {
            UCILogger.getInstance().warning("Campo " + oField + " no encontrado en el bloque de respuetas");
            value = LegacyHelper.verifyValue("", tmmd);
        }

        if (StringUtils.isNotBlank(value)) {
            getDetail().findFieldByNameCreate(dField).setValue(value);
        }
    }

    /**
     * @param xmlParser
     * @param tmmd
     * @param oTable
     * @param oField
     * @param dTable
     * @param dField
     */
    private void setResponseRecordField(XMLParser xmlParser, Tdetailintegrationmessagemapping tmmd, String oTable, String oField, String dTable, String dField) throws Exception {
        // Defaults are reversed from the writing direction: XPath record 1 maps to Detail record
        // 0.
        boolean loop = (StringUtils.isBlank(tmmd.getRegistroorigen()) && StringUtils.isBlank(tmmd.getRegistrodestino()));
        Integer oRecord = Integer.valueOf(StringUtils.defaultString(tmmd.getRegistroorigen(), "1"));
        Integer dRecord = Integer.valueOf(StringUtils.defaultString(tmmd.getRegistrodestino(), "0"));
        Node node;
        // Example in loop mode with a block holding two CAM occurrences: position 1 goes to Detail
        // record 0 and position 2 to record 1. At position 3 the node is missing, so a warning is
        // logged and the loop ends.
        do {
            String xpath = MessageFormat.format(MENSAJEXML_BLOCKFIELD_PATTERN, oTable, oField, oRecord, VAL);
            node = xmlParser.findNode(xpath);
            String value;
            if (node != null) {
                value = node.getTextContent();
            } else {
                UCILogger.getInstance().warning(_CAMPO_ + oField + " no " + "encontrado en el bloque " + oTable + _REGISTRO_ + oRecord);
                value = LegacyHelper.verifyValue("", tmmd);
            }

            if (StringUtils.isNotBlank(value)) {
                Table table = getDetail().findTableByAlias(dTable);
                // The destination table must already exist and hold at least one record; otherwise
                // the value is dropped with a warning. A record number that is not there yet is
                // created and added.
                if (table != null && table.getRecordCount() > 0) {
                    Record record = table.findRecordByNumber(dRecord);
                    if (record == null) {
                        record = new Record(dRecord);
                        table.addRecord(record);
                    }
                    record.findFieldByNameCreate(dField).setValue(value);
                } else {
                    UCILogger.getInstance().warning("Tabla " + dTable + " no existe o " + "no contiene registros");
                }
            } else {
                UCILogger.getInstance().warning(_CAMPO_ + oField + " en el bloque " + oTable + _REGISTRO_ + oRecord + " no contiene valor");
            }
            if (!loop) {
                break;
            }
            oRecord++;
            dRecord++;
        } while (node != null);
    }

    /**
     * @param xmlParser
     * @param tmmd
     * @param oTable
     * @param oFieldOrig
     * @param dTable
     * @param dField
     */
    private void setResponseDependencyRecordField(XMLParser xmlParser, Tdetailintegrationmessagemapping tmmd, String oTable, String oFieldOrig, String dTable, String dField) throws Exception {
        // Dependency form of setResponseRecordField: the dotted origin name picks the CAM and DEP,
        // and values land in the same table using the same record numbering.
        String[] fields = oFieldOrig.split(SPLIT_REGEX);
        if (fields.length != 2) {
            throw new TorravioException(_LEG_007_, "CAMPO TIPO DEPFIELD MAL DEFINIDO, DEBE CUMPLIR LA FORMA CAMPO.CAMPODEP");
        }
        String oField = fields[0];
        String oDepField = fields[1];
        boolean loop = (StringUtils.isBlank(tmmd.getRegistroorigen()) && StringUtils.isBlank(tmmd.getRegistrodestino()));
        Integer oRecord = Integer.valueOf(StringUtils.defaultString(tmmd.getRegistroorigen(), "1"));
        Integer dRecord = Integer.valueOf(StringUtils.defaultString(tmmd.getRegistrodestino(), "0"));
        Node node;
        do {
            String xpath = MessageFormat.format(MENSAJEXML_DEPRECORDFIELD_PATTERN, oTable, oField, oRecord, oDepField, VAL);
            node = xmlParser.findNode(xpath);
            String value;
            if (node != null) {
                value = node.getTextContent();
            } else {
                UCILogger.getInstance().warning(_CAMPO_ + oField + " no " + "encontrado en el bloque " + oTable + _REGISTRO_ + oRecord);
                value = LegacyHelper.verifyValue("", tmmd);
            }

            if (StringUtils.isNotBlank(value)) {
                Table table = getDetail().findTableByAlias(dTable);
                if (table != null && table.getRecordCount() > 0) {
                    Record record = table.findRecordByNumber(dRecord);
                    if (record == null) {
                        record = new Record(dRecord);
                        table.addRecord(record);
                    }
                    record.findFieldByNameCreate(dField).setValue(value);
                } else {
                    UCILogger.getInstance().warning("Tabla " + dTable + " no existe o " + "no contiene registros");
                }
            } else {
                UCILogger.getInstance().warning(_CAMPO_ + oField + " en el bloque " + oTable + _REGISTRO_ + oRecord + " no contiene valor");
            }
            if (!loop) {
                break;
            }
            oRecord++;
            dRecord++;
        } while (node != null);
    }

    /**
     * @param pDocument
     * @throws Exception
     */
    private void parseFit2Response(Document pDocument) throws Exception {
        XMLParser xmlParser = new XMLParser(pDocument);
        // A Detail without a response gets one created with code 0, so the returned Detail always
        // carries a response.
        GeneralResponse response = getDetail().getResponse();
        if (response == null) {
            response = new GeneralResponse("0");
            getDetail().setResponse(response);
        }

        // Code, message and stack trace are each replaced only when the RES element exists and has
        // non-blank text; otherwise the earlier values stay.
        Node node = xmlParser.findNode(MENSAJEXML_RESPONSE_CODE_PATTERN);
        if (node != null && StringUtils.isNotBlank(node.getTextContent())) {
            response.setCode(node.getTextContent());
        }

        node = xmlParser.findNode(MENSAJEXML_RESPONSE_MESSAGE_PATTERN);
        if (node != null && StringUtils.isNotBlank(node.getTextContent())) {
            response.setUserMessage(node.getTextContent());
        }

        node = xmlParser.findNode(MENSAJEXML_RESPONSE_STACKTRACE_PATTERN);
        if (node != null && StringUtils.isNotBlank(node.getTextContent())) {
            response.setStackTrace(node.getTextContent());
        }
    }

    /**
     * Return the mapping detail for the input process type.
     */
    private List<Tdetailintegrationmessagemapping> getMappingDetail(final String origin_structure, final String destiny_structure) {
        // The cache key is the process type alone, so one query serves both directions, and the
        // structure filter below splits the rows.
        String key = this.getProcessType();
        List<Tdetailintegrationmessagemapping> ltmmd;
        // A cached list is reused as is, so mapping rows changed in the database take effect only
        // after the entry is cleared.
        if (LegacyParser.MESSAGESMAPDETAIL_MAP.containsKey(key)) {
            ltmmd = LegacyParser.MESSAGESMAPDETAIL_MAP.get(key);
        } else {
            UtilHB util = new UtilHB(LegacyParser.HQL_MENSAJEXML_MAPFIELDS);
            util.setString("cmapeomensaje", this.getProcessType());
            ltmmd = util.getList();
            LegacyParser.MESSAGESMAPDETAIL_MAP.put(key, ltmmd);
        }

        // Filtering into a new collection keeps the query's secuencia order and leaves the cached
        // list untouched.
        return (List<Tdetailintegrationmessagemapping>) CollectionUtils.select(ltmmd, new Predicate() {

            @Override
            public boolean evaluate(Object o) {
                Tdetailintegrationmessagemapping tmmd = (Tdetailintegrationmessagemapping) o;
                return (tmmd.getPk().getEstructuraorigen().equals(origin_structure) && tmmd.getPk().getEstructuradestino().equals(destiny_structure));
            }
        });
    }

    /**
     * Drops every cached mapping list, so the next conversion for each process type queries the
     * database again.
     */
    public static void clearMapDetails() {
        LegacyParser.MESSAGESMAPDETAIL_MAP.clear();
    }

    /**
     * Drops the cached rows for one process type only.
     */
    public static void clearMapDetailByKey(String key) {
        LegacyParser.MESSAGESMAPDETAIL_MAP.remove(key);
    }

    /**
     * @return the detail
     */
    public Detail getDetail() {
        return this.detail;
    }

    /**
     * @param detail the detail to set
     */
    public void setDetail(Detail detail) {
        this.detail = detail;
    }

    /**
     * @return the mensajeXml
     */
    public MensajeXml getMensajeXml() {
        return this.mensajeXml;
    }

    /**
     * @param mensajeXml the mensajeXml to set
     */
    public void setMensajeXml(MensajeXml mensajeXml) {
        this.mensajeXml = mensajeXml;
    }

    /**
     * @return the processType
     */
    public String getProcessType() {
        return this.processType;
    }

    /**
     * @param processType the processType to set
     */
    public void setProcessType(String processType) {
        // Changing the process type changes which mapping rows the next conversion loads or takes
        // from the cache.
        this.processType = processType;
    }
}
