/*
 * Reads an update descriptor XML from a stream into a version string, a tips text, a force flag
 * and a download address, and also offers a static '*' wildcard matcher. Creating an instance
 * samples CpuInfo once and keeps its CPU type and feature list in package-visible fields. parseXml
 * looks only at direct children of the root element. It overwrites the fields it finds and leaves
 * the rest unchanged, so an instance reused for several parses can keep values from an earlier
 * one. Success is judged only by whether a non-empty download address is present.
 */
package com.welrobex.meeting.update;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ParseVersionXml
{
	private String mVersion;
	private String mTips;
	private String mDownloadAddress = null;
	private Boolean mForce = false;
	
	String mCpuType = null;
	String mCpuFeatures = "";
	
	ParseVersionXml()
	{
		CpuInfo info = new CpuInfo();
		
		mCpuType = info.CpuType();
		mCpuFeatures = info.CpuFeatures();
	}
	
	
	public String getVersionCode()
	{
		return mVersion;
	}
	
	public String getTips()
	{
		return mTips;
	}
	
	public Boolean isForce()
	{
		return mForce;
	}
	
	public String getDownloadAddress()
	{
    	return mDownloadAddress;
	}	
	
	/**
	 * Matches str against a pattern in which '*' stands for any run of characters. It splits the
	 * pattern on '*' and picks a rule from the segment count and from whether the pattern starts
	 * or ends with '*'.
	 */
	public static boolean wildcardMatch(String pattern, String str) {  
	    boolean match = false;  
	    boolean hasBegin = pattern.startsWith("*");
	    boolean hasEnd = pattern.endsWith("*");

	    int index = 0, pattern_index = -1;  
	    String[] arr = pattern.split("\\*");

	    // split drops trailing empty strings, so a pattern of only asterisks such as "**" gives
	    // zero segments and matches anything. A leading '*' keeps an empty first segment.
	    switch (arr.length) {
	    case 0:
	    	match = true;
	    	break;
	    case 1:
	    	index = str.indexOf(arr[0]);  
	    	if (hasBegin && hasEnd)
	    	{
	    		match = index >= 0;
	    		break;
	    	}
	    	
    		if (hasBegin)
	    	{
    			match = (index + arr[0].length() == str.length());
	    		break;
	    	}
    		
    		// Example: "abc*" splits to the single segment abc, so "abcd" matches because abc is
    		// found at index 0.
    		if (hasEnd)
    		{
    			match = (index == 0);
    			break;
    		}
    		
    		// With no '*' at all, the pattern must equal str exactly.
    		match = str.equals(pattern);
    		break;
    	default:
    		// every segment must appear after the previous one
        	for (String str_arr : arr) {  
        		// indexOf always searches from the start, so this compares first occurrences. For
        		// "a*c" against "abc" the segments sit at 0 and 2, which rise, so it matches.
        		// Against "cba", c sits at 0, which is not after a at 2, so it fails.
        		index = str.indexOf(str_arr);  
                if (index <= pattern_index) {  
                    match = false;  
                    break;  
                } else {  
                    match = true;  
                    pattern_index = index;  
                          
                }  
            }
    		break;
    	}
	  
	    return match;  
	}
	 
	/**
	 * Returns true only when a non-empty download address is set. Parser-setup, parse and I/O
	 * exceptions print a stack trace and return false.
	 */
	public boolean parseXml(InputStream inStream) 
	{
	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    DocumentBuilder builder;
	    try
	    {    
	    	builder = factory.newDocumentBuilder();
	    	Document doc = builder.parse(inStream);
	    	Element root = doc.getDocumentElement();
	    	// getChildNodes returns only direct children, so version, tips, force or package
	    	// elements nested deeper are not seen. A repeated element overwrites the earlier
	    	// value.
	    	NodeList nodelist = root.getChildNodes();
            for (int i = 0; i < nodelist.getLength(); i++) 
            { 
            	Node node = nodelist.item(i);   
            	if (node.getNodeType() == Node.ELEMENT_NODE) {//只处理元素节点
            		Element childElement = (Element) node;  
            
            		if ("version".equalsIgnoreCase(childElement.getNodeName())) 
                    {
            			mVersion = childElement.getTextContent();
                    } 
                    else if ("tips".equalsIgnoreCase(childElement.getNodeName())) 
                    {
                        mTips = childElement.getTextContent();
                    }    
                    else if ("force".equalsIgnoreCase(childElement.getNodeName())) 
                    {
                    	// Boolean.parseBoolean gives true only for the text "true" in any letter
                    	// case, so surrounding whitespace or "1" yields false.
                    	mForce = Boolean.parseBoolean(childElement.getTextContent());
                    }
                    else if("package".equalsIgnoreCase(childElement.getNodeName())) 
                    {
                    	// getElementsByTagName searches all descendants of package in document
                    	// order.
                    	NodeList nodeItemList = childElement.getElementsByTagName("item");
                    	for(int j=0; j < nodeItemList.getLength(); j++)
                    	{
                    		Node node_v = nodeItemList.item(j);
                    		if (node_v.getNodeType() == Node.ELEMENT_NODE) {//只处理元素节点
                        		Element childElement2 = (Element) node_v;
                        		String nodeCpuType = childElement2.getAttribute("cpu");
                        		String nodeCpuFeature = childElement2.getAttribute("features");
                        		String downloadAddress = childElement2.getTextContent();
                        		
                        		// The break keeps the text of the first element item as the
                        		// download address.
                        		mDownloadAddress = downloadAddress;
                        		break;
                    		}
                    	}
                    }
            	}    
            }
            
            if(mDownloadAddress != null && !mDownloadAddress.isEmpty())
            	return true;
            
            return false;
	    }
	    catch (ParserConfigurationException e) 
	    {
			e.printStackTrace();
		} 
	    catch (SAXException e) 
	    {
			e.printStackTrace();
		} 
	    catch (IOException e) 
	    {
			e.printStackTrace();
		}
	    
	    return false;
	}
}
