/*
 * Turns a past time into a coarse relative label in whole years, days or hours, falling back to
 * "刚刚" when less than an hour has passed.
 */
package com.yang.util;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    
    /**
     * Parses str as year-month-day hour:minute in the default time zone; a parse failure, a time
     * under an hour ago or a future time all leave the default.
     */
    public static String getRelativeTimeStr(String str){
        String disStr = "刚刚";
        DateFormat df = new SimpleDateFormat("yyy-MM-dd HH:mm");
        try {
            Date strDate = df.parse(str);
            long discrep = System.currentTimeMillis() - strDate.getTime();
            
            // Years count as 365 days and every unit truncates, e.g. 25 hours is 90,000,000 ms,
            // giving day 1 and "1天前".
            long year = discrep/1000/3600/24/365;
            if(year>0){
                disStr = year+"年前";
            }else{
                long day = discrep/1000/3600/24;
                if(day>0){
                    disStr = day+"天前";
                }else{
                    long hour = discrep/1000/3600;
                    if(hour>0){
                        disStr = hour+"小时前";
                    }
                    
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        return disStr;
    }
    
    /**
     * str holds Unix seconds, scaled to milliseconds; a null or non-numeric str throws
     * NumberFormatException, which is not caught here.
     */
    public static String getRelaStrStamp(String str){
        String disStr = "刚刚";
        long now = System.currentTimeMillis();
        Log.i("time:", "now="+now+",timeStamp="+str);
        long discrepTime = now - Long.valueOf(str)*1000;
        
        long year = discrepTime/1000/3600/24/365;
        if(year>0){
            disStr = year+"年前";
        }else{
            long day = discrepTime/1000/3600/24;
            if(day>0){
                disStr = day+"天前";
            }else{
                long hour = discrepTime/1000/3600;
                if(hour>0){
                    disStr = hour+"小时前";
                }
            }
        }
        return disStr;
    }
    
}
