/*
 * Decides whether a date falls within a promotion's schedule. matchesDateRule first rejects dates
 * found in the comma-separated excluded-date list, and accepts any date when no expression is
 * given. Otherwise the expression is split into six space-separated fields, each checked against
 * the date's Calendar fields in the default time zone. A "|" suffix sets a granularity; with 1,
 * the hour field is matched in half-hour slots.
 */
package app.checkout.discount3;

import app.checkout.util.DateFormats;

import java.util.Calendar;
import java.util.Date;

/**
 * 判断某个时间是否符合营销的时间设置：
 * 排除的日期列表用“,”分隔；
 * 时间表达式依次为 秒 分 时 月中天 月 周，字段之间用空格分隔，
 * 每个字段可以是 ? 、* 或用“,”分隔的数值；
 * 表达式后可以跟 |1 表示小时字段按半小时粒度匹配。
 */
public class TimeExpression{
	/**
	   * 该日期不在排除的日期列表中，并且符合时间表达式
	   * @param dateTime
	   * @param times
	   * @param holidays
	   * @return boolean
	   */
	  public static boolean matchesDateRule(Date dateTime, String times,String holidays){
	    // 这天是不是排除的日期
	    if(matchesDateList(dateTime,holidays)){
	      // An excluded date wins over any expression.
	      return false;
	    }

	    // A null or blank expression means no time restriction.
	    if(times ==null || "".equals(times.trim())){
	      return  true;
	    }
	    
	    //这天是不是营业时间的范围内
	    return matchesExpression(dateTime,times.trim());
	  }

	  /**
	   * 当前的时间是否符合时段表达式
	   * @param dateTime
	   * @param conExpression
	   * @return  true表示在表达式范围内，false表示不在
	   */
	  public static boolean matchesExpression(Date dateTime,String conExpression){
	  	 if(dateTime == null){
	  		throw new IllegalArgumentException("argumet dateTime is null");
	  	}
	  	 if(conExpression ==null){
	  		throw new IllegalArgumentException("argumet conExpression is null");
	  	}
	  	
	  	conExpression=conExpression.trim();
	  	
	  	if("".equals(conExpression)){
	  		throw new IllegalArgumentException("argumet conExpression is empty");
	  	}
	  	
	  	 TimeFields fields = parseExpression(conExpression);
	     return matchesFields(dateTime,fields);
	  }

	  /**
	   * 该天是否在给定的日期列表中
	   * @param dateTime
	   * @param holidays 用“,”分隔的日期列表
	   * @return boolean
	   */
	   public static  boolean matchesDateList(Date dateTime, String holidays){
		   	  
	  	   if(holidays==null){
	  		   return false;
	  	   }

		   holidays =  holidays.trim();
	  	   if("".equals(holidays)){
	  		  return false;
	  	   }

	  	   if(dateTime ==null){
	  		   throw new IllegalArgumentException("argumet dateTime is null");
	  	   }

	  	   // Dates are compared as text in the format of DateFormats.formatDate, so list entries
	  	   // must use that exact format; surrounding spaces are trimmed.
	  	   String dateStr = DateFormats.formatDate(dateTime);

	  	   // 之间的分隔符为’,’一个或者多个号
	  	   holidays = holidays.trim();
	  	   // One or more consecutive commas act as a single separator.
	  	   String[] dateArr = holidays.split(",{1,}");

	  	   for(String d : dateArr){
	  		   if(d ==null){
	  			   continue;
	  		   }
	  		   if(dateStr.equals(d.trim())){
	  			   return true;
	  		   }
	  	   }
	  	   return false;
	   }
	  
	  private static TimeFields parseExpression(String conExpression) {
		  
		  int granularity = 0;
		  if (!conExpression.contains("|")){
			  granularity =0;
		  }else{
			  int idx = conExpression.indexOf('|');
			  // The text after "|" must be an integer or parseInt throws; only 1 changes matching,
			  // and any other value acts like 0.
			  granularity = Integer.parseInt(conExpression.substring(idx + 1));
			  conExpression = conExpression.substring(0, idx);
		  }
		  
		  String[] scheduleStr = conExpression.split(" {1,}");

			// Fewer than six fields throws TimeExpressionException; fields beyond the sixth are
			// ignored.
			if(scheduleStr.length < 6){
				throw new TimeExpressionException("时间表达式有误 :"+ conExpression);
			}

			TimeFields fields = new TimeFields();
			fields.granularity = granularity;
			fields.second = scheduleStr[0];
			fields.minute = scheduleStr[1];
			fields.hour = scheduleStr[2];
			fields.dayOfMonth = scheduleStr[3];
			fields.month = scheduleStr[4];
			fields.dayOfWeek = scheduleStr[5];
			
			if(scheduleStr.length >6){
			}
			
		  return fields;
	}

	/**
	   * 时间的各个字段是否都符合表达式
	   * @param dateTime
	   * @param fields
	   * @return
	   */
	  private static boolean matchesFields(Date dateTime,TimeFields fields){
		  // Fields are checked from seconds upward, and the first mismatch returns false.
		  Calendar calendar = Calendar.getInstance();
	      calendar.setTime(dateTime);
	      
	      if(!fields.matchesSecond(calendar.get(Calendar.SECOND)))
	    	  return false;
	      
	      if(!fields.matchesMinute(calendar.get(Calendar.MINUTE)))
	    	  return false;
	      
	      //按照半小时粒度匹配
	      int hour = calendar.get(Calendar.HOUR_OF_DAY);
	      // With granularity 1 the hour becomes the half-hour slot of the day, 0 to 47. Example:
	      // 14:45 gives (14*60+45)/30 = 29, so an hour field of 29 matches 14:30 to 14:59.
	      if(fields.granularity==1) hour=(hour*60+calendar.get(Calendar.MINUTE) )/30;
	      if(!fields.matchesHour(hour))
	    	  return false;
	      
	      if(!fields.matchesDayOfMonth(calendar.get(Calendar.DATE)))
	    	  return false;
	   
	      // Calendar.MONTH is zero-based, so January is 0 in the expression.
	      if(!fields.matchesMonth(calendar.get(Calendar.MONTH)))
	    	  return false;
	      
	      // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
	      if(!fields.matchesDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK)))
	    	  return false;
	     
	      return true;
	  }


	/**
	 * 统一管理表达式错误类
	 */
	private static class TimeExpressionException extends RuntimeException {
	
		private static final long serialVersionUID = 4931769980672027319L;
	
		public TimeExpressionException(String message) {
			super(message);
		}
	}
	
	/**
	 * 分割后的固定格式字段类
	 */
	private static class TimeFields{
		/**
		 * Only the value 1 switches hour matching to half-hour slots.
		 */
		private int granularity;  //半小时粒度
		private String second;//秒
		private String minute;//分
		private String hour; //时
		private String dayOfMonth; //每月中第几天
		private String month; //每年中第几个月（0至11）
		private String dayOfWeek; //周
		
		/**
		 * 值匹配，根据分割后的时间字符串的每个字段对应日历的值，再根据时间表达式的定义为依据，作比较，
		 * @param value 日历 里边的值
		 * @param fields 时间的某一段表达
		 * @return boolean
		 */
		protected boolean matchesValue(int value,String fields){
			
			// "?" and "*" both match any value. Anything else is read as a comma-separated list of
			// integers, and a non-numeric entry such as a range makes Integer.valueOf throw
			// NumberFormatException.
			if("?".equals(fields)){
				return true;
			}
			
			if("*".equals(fields)){
				return true;
			}
			
			String[] values = fields.split(",");
			for(String valueText : values){
				int fieldValue = Integer.valueOf(valueText);
				if(value==fieldValue){
					return true;
				}
			}
			
			return false;
		}

		// 每月中第几天是否符合要求
		protected boolean matchesDayOfMonth(int day) {
			return matchesValue(day, dayOfMonth);
		}
		//小时时段是否符合要求
		protected boolean matchesHour(int hour) {
			return matchesValue(hour, this.hour);
		}
		
		//分钟时段是否符合要求
		protected boolean matchesMinute(int minute) {
			return matchesValue(minute, this.minute);
		}

		//月份是否符合要求
		protected boolean matchesMonth(int month) {
			return matchesValue(month, this.month);
		}

		//秒时段是否符合要求
		protected boolean matchesSecond(int second) {
			return matchesValue(second, this.second);
		}

		//周时段是否符合要求
		protected boolean matchesDayOfWeek(int dayOfWeek) {
			return matchesValue(dayOfWeek, this.dayOfWeek);
		}
	}

}
