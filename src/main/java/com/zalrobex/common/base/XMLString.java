/*
 * Builds an XML document in memory with a root element and, through the two-argument constructor,
 * one child element under it. Subclasses append tag and text children with addElement, and
 * xmlToString serializes the whole document. The first result of xmlToString is cached in str and
 * returned by every later call, so all elements must be added before the first call. If the parser
 * cannot be configured, the exception is only printed and doc and root stay unset.
 */
package com.zalrobex.common.base;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * 主要管理拼装的xml字符串
 *
 */
public abstract class XMLString {
    /**
     * Shared by both constructors, addElement and xmlToString; every element must be created from
     * this same document before it can be appended into it.
     */
    protected  Document doc;
    protected  Element root;
    /**
     * Set only by the two-argument constructor; after the one-argument constructor it stays null.
     */
    protected  Element parentElement;

    /**
     * @param rootTag 根节点标签
     */
    public XMLString(String rootTag) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.newDocument();
            doc.setXmlVersion("1.0");
            root = doc.createElement(rootTag);
            doc.appendChild(root);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param rootTag 根节点标签
     * @param parentTag 父节点标签
     */
    public XMLString(String rootTag, String parentTag) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.newDocument();
            doc.setXmlVersion("1.0");
            root = doc.createElement(rootTag);
            doc.appendChild(root);
            //父元素
            parentElement = doc.createElement(parentTag);
            root.appendChild(parentElement);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cache for xmlToString: null until the first call, then the serialized text, or an empty
     * string if serialization failed.
     */
    protected String str = null;

    /**
     * @return 将document转换成String
     */
    public String xmlToString() {
        // Once cached, the stored text is returned unchanged, so elements added after the first
        // call never appear in the output.
        if (this.str != null) {
            return this.str;
        }
        TransformerFactory tfactory = TransformerFactory.newInstance();
        // Stays empty if the transformer throws, and that empty string is then cached like a real
        // result.
        String str = "";
        try {
            Transformer trans = tfactory.newTransformer();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            StreamResult sr = new StreamResult(baos);
            trans.transform(new DOMSource(doc), sr);
            // The bytes are turned into text with the platform default charset.
            str = baos.toString();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        // Caches the local result in the field; the local variable shadows the field of the same
        // name.
        this.str = str;
        return str;
    }

    /**
     * 给node节点添加元素-公用
     *
     * @param node  要加的节点
     * @param tag   添加的元素名称
     * @param value 添加的元素值
     */
    protected Element addElement(Element node, String tag, String value) {
        Element e = null; //要加的元素
        // With a null node or tag nothing is created and null is returned, so callers that chain
        // on the result must check for null.
        if (node != null && tag != null) {
            e = doc.createElement(tag);
            node.appendChild(e);
            String tmpvalue = value;
            // A null or empty value becomes an empty text node, so every element created here has
            // exactly one text child.
            if (TextUtils.isEmpty(tmpvalue)) {
                tmpvalue = "";
            }
            Text t = doc.createTextNode(tmpvalue); //要设置的值
            e.appendChild(t);
        }
        return e;
    }
}
