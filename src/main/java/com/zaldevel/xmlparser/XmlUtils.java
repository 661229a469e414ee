/*
 * Maps XML from an input stream onto BaseEntity models through their getNodes list and
 * setParamater method. streamText2Model walks the document once and hands the text of each element
 * whose tag equals a node name to the single model it was given. It stops early at an IsLog
 * element whose text is false. streamText2ModelList instead treats every start tag as a candidate
 * record, copies the attributes named by the nodes, and collects each model that had at least one
 * of them. Both read the stream as UTF-8 and only log malformed XML.
 */
package com.zaldevel.xmlparser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * @FileName: com.zaldevel.xmlparser.XmlUtils.java
 * @Description: 解析Xml的工具类，通过Xml序列化机制，把Xml节点、属性映射到Model层
 */
public class XmlUtils {

    /**
     * Charset passed to every setInput call in this class.
     */
    private static String encode="utf-8";

    /**
     * 字符流解析成Model类
     * @param in 字符流
     * @param model   要填充的Model对象
     *
     */
    public static <T extends BaseEntity> void streamText2Model(InputStream in,T model) throws  Exception{
        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(in,encode);

            int eventType = parser.getEventType();
            String name = null;
            boolean isok=true;  //IsLog为false时停止解析

            String[] nodeStr=model.getNodes();

            // isok is checked before each event, so the IsLog stop takes effect right after the
            // current text event.
            while (eventType != XmlPullParser.END_DOCUMENT && isok){

                switch (eventType){

                    case XmlPullParser.START_DOCUMENT:break;

                    case XmlPullParser.START_TAG:
                        name = parser.getName(); // 获取标签名
                        break;
                    case XmlPullParser.TEXT:
                        // name holds the open start tag. Before the first tag and after a closing
                        // tag it is null and matches nothing.
                        if("IsLog".equals(name) && parser.getText().equals("false") ) {
                            // Elements after an IsLog reading false are never read, so the model
                            // keeps only the values set before it.
                            isok=false;
                            break;
                        }
                        for(int i=0;i<nodeStr.length;i++){
                            // The match is exact and case-sensitive; a node name listed twice gets
                            // the same text set twice.
                            if(nodeStr[i].equals(name)==false) continue;
                            model.setParamater(name,parser.getText()); //设置属性值
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // Text after a closing tag, such as the indentation before the next
                        // element, belongs to no field.
                        name = null;
                        break;
                    default:
                        break;
                }
                eventType = parser.next(); //下一个事件
            }
        } catch (XmlPullParserException e) {
            // On malformed XML the model keeps the fields set so far and the caller gets no
            // exception.
            e.printStackTrace();
        }
    }

    /**
     * 字符流解析成Model列表
     * @param in 字符流
     * @param  model
     */
    public static <T extends BaseEntity> List<T> streamText2ModelList(InputStream in,T model) throws  Exception{
        // Stays null if creating the parser or setting its input fails, so the method returns null
        // rather than an empty list in that case.
        List<T> list=null;
        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(in,encode);

            int eventType = parser.getEventType();
            String name = "";

            list=new ArrayList<T>(4);
            String[] nodeStr=model.getNodes();

            while (eventType != XmlPullParser.END_DOCUMENT ){
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT:break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName(); // 获取标签名

                        if(name==null || name.equals("")==true) break;

                        int nameCount = 0;
                        for(int i=0;i<nodeStr.length;i++) {
                            String res=parser.getAttributeValue(null, nodeStr[i]); //如未找到属性，返回NULL
                            // nameCount only records whether any attribute was found. For example,
                            // nodes {id, title} and a row tag with id="3" give 1, so that model is
                            // added with id set and title set to null.
                            nameCount|=res!=null?1:0;
                            model.setParamater(nodeStr[i],res); //设置属性值
                        }

                        if(nameCount!=0)
                            list.add(model);
                        // A new instance follows every start tag, kept or not, so the model's
                        // class needs a public no-argument constructor; otherwise the reflection
                        // exception reaches the caller.
                        model= (T) model.getClass().getConstructor().newInstance();
                        break;
                    default:
                        break;
                }
                eventType = parser.next(); //下一个事件
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return list;
    }
}
