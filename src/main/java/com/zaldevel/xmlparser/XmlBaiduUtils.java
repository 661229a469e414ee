/*
 * Pulls place records out of an XML stream with a pull parser and returns them as a list of
 * XmlGetBaidu objects. Only one model object is filled at a time. A start tag whose name contains
 * any of the model's node strings turns on text capture, and text under the tags name, lat, lng,
 * city and district is copied into the matching field. Each closing name tag ends a record, which
 * is kept only when its lat is non-empty, and a fresh model then takes the following fields.
 */
package com.zaldevel.xmlparser;

import com.zaldevel.commutils.CommFunClass;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * @FileName: com.zaldevel.xmlparser.XmlBaiduUtils.java
 * @Description: 解析百度地址
 */
public class XmlBaiduUtils {

    private static String encode="utf-8";
    /**
     * 字符流解析成XmlGetBaidu列表
     * @param in 字符流
     *
     */
    public static List<XmlGetBaidu> streamText2BaiduList(InputStream in) throws  Exception{
        List<XmlGetBaidu>    list=new ArrayList<XmlGetBaidu>();
        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(in,encode);

            int eventType = parser.getEventType();
            String name = "";
            boolean inNode=false;  //是否已经在有用的节点里

            // Only this first instance's node list is used for matching; the later instances made
            // at each closing name tag only receive field values.
            XmlGetBaidu model=new XmlGetBaidu();
            String[] nodeStr=model.getNodes();

            while (eventType != XmlPullParser.END_DOCUMENT){
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT:break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName(); // 获取标签名
                        if(name!=null && !name.equals("")){
                            if(inNode==false) {
                                for (int i = 0; i < nodeStr.length; i++) {
                                    // This is a substring test, so any tag whose name contains a
                                    // node string matches, not only a tag equal to one.
                                    if (name.indexOf(nodeStr[i]) > -1) //是否有节点
                                    {
                                        inNode = true;
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // name still holds the last start tag here, so whitespace after a closing
                        // tag meets the empty name and sets nothing.
                        if(inNode==false) break;
                        if(name.equals("name")) model.name= parser.getText(); // 标签内容
                        else if(name.equals("lat")) model.lat= parser.getText(); // 标签内容
                        else if(name.equals("lng")) model.lng= parser.getText(); // 标签内容
                        else if(name.equals("city")) model.city= parser.getText(); // 标签内容
                        else if(name.equals("district")) model.district= parser.getText(); // 标签内容
                        break;
                    case XmlPullParser.END_TAG:
                        // Fields are gathered until this closing name tag, so lat must come before
                        // it in the stream to land in the same record; a lat after it goes to the
                        // next model.
                        if(name.equals("name")){        //开头节点
                            if(CommFunClass.IsEmpty(model.lat)==false) {
                                list.add(model);
                            }
                            model=new XmlGetBaidu();
                        }
                        // Clearing both means every following element must match the node strings
                        // again through its own start tag.
                        name="";
                        inNode=false;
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
