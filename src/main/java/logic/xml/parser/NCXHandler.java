/*
 * A SAX handler that reads an NCX table of contents into two parallel lists: TOCItems of navPoint
 * id and content src, and their labels. An entry is added at each navPoint's first content
 * element, in document order. Nested navPoints are tracked with three stacks of equal depth (id,
 * whether content was seen, label text); each navPoint start pushes onto them and its end pops
 * them. Text in navLabel/text becomes the label of the innermost open navPoint, so a content
 * element picks up only label text that has already ended.
 */
package logic.xml.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

import logic.hzdracom.reader.bean.TOCItem;

/**
 * 解析NCX目录：每个navPoint（含嵌套的，按文档顺序）得到一个TOCItem（id、content的src），
 * 其navLabel/text为目录显示的标题。两个列表一一对应。
 */
public class NCXHandler extends DefaultHandler {

    private final ArrayList<TOCItem> mNavPoints = new ArrayList<TOCItem>();
    private final ArrayList<String> mNavLabels = new ArrayList<String>();

    /** 尚未遇到content的navPoint的id，按嵌套层次 */
    private final ArrayList<String> mOpenIds = new ArrayList<String>();
    /**
     * Parallel to mOpenIds. Set to TRUE once that navPoint has produced its entry, so any later
     * content element inside it is ignored.
     */
    private final ArrayList<Boolean> mHasContent = new ArrayList<Boolean>();
    /**
     * Label text for each open navPoint; empty until its navLabel/text element ends.
     */
    private final ArrayList<String> mLabels = new ArrayList<String>();

    private boolean mInNavLabel;
    private boolean mInText;
    private StringBuilder mText = new StringBuilder();

    public ArrayList<TOCItem> getNavPointList() {
        return mNavPoints;
    }

    public ArrayList<String> getNavLabels() {
        return mNavLabels;
    }

    @Override
    public void startDocument() throws SAXException {
        // Clearing the lists here lets one handler instance be reused for another parse.
        mNavPoints.clear();
        mNavLabels.clear();
        mOpenIds.clear();
        mHasContent.clear();
        mLabels.clear();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        String name = nameOf(localName, qName);
        if ("navPoint".equals(name)) {
            // A missing id attribute gives a null id in the TOCItem.
            mOpenIds.add(attributes.getValue("id"));
            mHasContent.add(Boolean.FALSE);
            mLabels.add("");
        } else if ("navLabel".equals(name) && !mOpenIds.isEmpty()) {
            mInNavLabel = true;
        } else if ("text".equals(name) && mInNavLabel) {
            mInText = true;
            mText.setLength(0);
        } else if ("content".equals(name) && !mOpenIds.isEmpty()) {
            int last = mOpenIds.size() - 1;
            // A content element that comes before its navPoint's label text has ended takes the
            // label as it stands then, which is empty.
            if (!mHasContent.get(last)) {
                mHasContent.set(last, Boolean.TRUE);
                mNavPoints.add(new TOCItem(mOpenIds.get(last), attributes.getValue("src")));
                mNavLabels.add(mLabels.get(last));
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (mInText) {
            mText.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String name = nameOf(localName, qName);
        if ("text".equals(name) && mInText) {
            mInText = false;
            // Writes to the innermost open navPoint. mInText can only be set inside a navLabel
            // that started while a navPoint was open, so mLabels is not empty here. Trimming drops
            // whitespace and newlines from the file's layout.
            mLabels.set(mLabels.size() - 1, mText.toString().trim());
        } else if ("navLabel".equals(name)) {
            mInNavLabel = false;
        } else if ("navPoint".equals(name) && !mOpenIds.isEmpty()) {
            int last = mOpenIds.size() - 1;
            // All three stacks are popped together so their depths stay equal, which the index
            // last in startElement relies on.
            mOpenIds.remove(last);
            mHasContent.remove(last);
            mLabels.remove(last);
        }
    }

    private static String nameOf(String localName, String qName) {
        // Namespace-aware parsers fill localName, while others may leave it empty and give only
        // qName. The prefix is stripped in both cases, so ncx:navPoint becomes navPoint.
        String name = localName != null && localName.length() > 0 ? localName : qName;
        int colon = name == null ? -1 : name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : name;
    }
}
