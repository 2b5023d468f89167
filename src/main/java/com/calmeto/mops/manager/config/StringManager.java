/*
 * Parses server text into record lists and compares string collections. getSubjectList turns an
 * HTML-like option list into DataBean entries. formatData turns semicolon- and comma-separated
 * text into Da entries. The two compare overloads test whether two collections match regardless of
 * order.
 */
package com.calmeto.mops.manager.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StringManager {


	private final static String key ="</Li><Li>";
	private final static String begin =">";
	private final static String end ="<";
	private final static String ds = "\\.";


    /**
     * 题目数据
     * @param subject
     * @return
     */
    public static  ArrayList<DataBean> getSubjectList(String subject){
        // Example: "<Li>A.x</Li><Li>B.y</Li>" loses everything up to its first '>'. It is then cut
        // at the last '<', giving "A.x</Li><Li>B.y", and split into "A.x" and "B.y". If the input
        // is null or has no '<', an exception is thrown inside the try and the method returns
        // null.
        try {
            //替换所有
            subject=subject.replaceAll("&lt;/Li>","</Li>");
            int first = subject.indexOf(begin)+1;
            String temp = subject.substring(first,subject.length()).trim();
            //答案在第几个字符开始
            int pos = temp.lastIndexOf(end);
            //总长度
            int length = temp.length();
            //裁剪到答案
            temp=temp.substring(0,length-(length-pos)).trim();
            String[] strings = temp.split(key);
            if(strings.length>0){
                ArrayList<DataBean> result  = new ArrayList<DataBean>();
                for (String s : strings) {
                    try {
                        s=s.replaceAll("&lt;br/>","").replaceAll("&lt;br>","").replaceAll("<br/>","");
                        // Splits on a literal dot, so "A.x" gets key A. An item made only of dots
                        // splits to nothing and is skipped.
                        String[] name = s.split(ds);
                        DataBean bean = new DataBean();
                        bean.key=name[0];
                        bean.value=s;
                        result.add(bean);
                    }catch (ArrayIndexOutOfBoundsException e){

                    }
                }
                return result;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

	/**
	 * Returns true when both arrays hold the same distinct strings. For example, ["a","b","b"] and
	 * ["b","a"] both give sets of size 2, and their union is still size 2.
	 */
	public  static boolean compare(String[] aTarget,String []bTarget){
		boolean result=false;
		Set<String> a=new HashSet();
		Set<String> b=new HashSet();
		a.addAll(Arrays.asList(aTarget));
		b.addAll(Arrays.asList(bTarget));
		if(a.size()==b.size()){
			int temSize=a.size();
			a.addAll(Arrays.asList(bTarget));
			if(temSize==a.size()){

				result=true;
			}
		}
		return result;
	}

	/**
	 * Records with fewer than three fields are dropped, a null input returns null, and tag is
	 * never set.
	 */
	public static ArrayList<Da> formatData(String sw) {
		String strDs="；";
		String[] data=null;
		try{
			data=sw.split(strDs);
		}catch (Exception e){

		}
		ArrayList<Da> result=null;
		if(data==null){
			return null;
		}
		result=new ArrayList<Da>();
		for (String datum : data) {
			try {
				String[] strings = datum.split(",");
				Da m = new Da();
				// status is true only when the first field is exactly 借.
				m.status=strings[0].equals("借");
				m.title=strings[1];
				m.money=strings[2];
				result.add(m);
			}catch (Exception e){

			}
		}
		return result;
	}

	/**
	 * Sorts both lists in place, so the caller's lists are reordered. Unlike the array overload,
	 * duplicate counts matter here.
	 */
	public static < T extends Comparable<T> > boolean compare( List<T> a, List<T> b){
		if(a.size()==b.size()){
			Collections.sort(a);
			Collections.sort(b);
			for (int i=0;i< a.size();i++){
				if(!a.get(i).equals(b.get(i))){
					return false;
				}
			}
			return true;
		}
		return false;
	}
}
