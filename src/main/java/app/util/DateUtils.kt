package app.util

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateUtils {
    companion object {
        @JvmField
        var tag: String? = DateUtils::class.java.simpleName
        const val datePattern = "yyMMddHHmmss"

        @JvmStatic
        fun compareDate(date: Date): String? {
            /**
             * INFO:Date.getTime는 1970년 1월 1일 0시0부 이후로 지난 시간이
             * 밀리초로 표시되므로 계산시에는 밀리초를 모두 초로 변환
             */
            val now = Calendar.getInstance().timeInMillis
            // Milliseconds are truncated to whole seconds. A future date gives a negative diff,
            // which no branch below accepts, so it falls through to the date display.
            val diff = (now - date.time) / 1000

            // 초, 분, 시간, 날짜로 계산
            val hour = diff / (60 * 60)
            // For example, a diff of 3725 s gives hour 1, min 2 and second 5, so the result is
            // "1시간 전".
            val min = diff % (60 * 60) / 60
            val second = diff % (60 * 60) % 60

            // No locale is given, so the device default locale and time zone apply.
            val df = SimpleDateFormat("yyyy.MM.dd")

            // 시간차이가 24시간 이상나면  날짜 표시
            if (hour > 24) {
                // Only more than 24 whole hours shows the date. Exactly 24 hours still reads "24시간
                // 전".
                return df.format(date) + dayOfWeek(date)
            }

            // 시간차리 24시간 이하 1시간 이상일 경우 시간단위로 표기
            if (hour > 0) {
                return "${hour}시간 전"
            }

            // 시간단위는 넘지 않지만 1분이상인 경우는이면 분으로 표시
            if (min > 0) {
                return "${min}분 전"
            }

            // 분단위도 넘지 않고 1초 이상인경우는 초로 표시
            if (second > 0) {
                // A diff under one second skips every branch and shows the date.
                return "${second}초 전"
            }

            // 그 외에는 날짜 표시
            return df.format(date) + dayOfWeek(date)
        }

        /* 해당날짜를 요일까지 붙여서 표시 */
        fun dateToYearMonthDay(stingDate: String): String? {
            // Input that doesn't match yyyyMMdd throws ParseException out of this method.
            @SuppressLint("SimpleDateFormat") val simpleDateFormat = SimpleDateFormat("yyyyMMdd")
            val date = simpleDateFormat.parse(stingDate)

            val cal = Calendar.getInstance()
            cal.time = date
            val year = cal[Calendar.YEAR]
            // Calendar.MONTH is zero-based, hence the +1.
            val month = cal[Calendar.MONTH] + 1
            val day = cal[Calendar.DATE]

            // 요일
            val dayOfWeek = getDateDay(cal)
            return "$year" + "년 " + month + "월 " + day + "일 " + dayOfWeek
        }

        /* 해당 날짜의 요일을 괄호로 감싸서 표시 */
        @SuppressLint("SimpleDateFormat")
        @JvmStatic
        fun dayOfWeek(date: Date): String? {
            val cal = Calendar.getInstance()
            cal.time = date
            val date_ = getDateDay(cal)
            // Drops the 요일 suffix so only the single weekday character goes inside the
            // parentheses.
            var day = date_?.replace("요일", "")
            return if (day.isNullOrEmpty()) null else "($day)"
        }

        /**
         * @param stringDate 시간 데이터
         * @param strFormat  현재 시간 형식
         * @return 경과 시간 표시 문자열, 파싱에 실패하면 null
         */
        @JvmStatic
        fun formatTimeString(stringDate: String, strFormat: String): String? {
            val dateFormat = SimpleDateFormat(strFormat, Locale.KOREA)

            // Patterns containing a T are parsed as GMT. Others use the device time zone.
            if (strFormat.contains("T"))
                dateFormat.timeZone = TimeZone.getTimeZone("GMT")


            // Parse errors are swallowed, so the caller gets null instead of an exception.
            try {
                var newDate: Date? = dateFormat.parse(stringDate)
                newDate?.let {
                    return compareDate(it)
                }
            } catch (e: Exception) {
            }

            return null
        }

        /**
         * 요일
         */
        fun getDateDay(calendar: Calendar): String? {
            var day: String? = null
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Any other value leaves day null.
            val dayNum = calendar[Calendar.DAY_OF_WEEK]
            when (dayNum) {
                1 -> day = "일요일"
                2 -> day = "월요일"
                3 -> day = "화요일"
                4 -> day = "수요일"
                5 -> day = "목요일"
                6 -> day = "금요일"
                7 -> day = "토요일"
            }
            return day
        }

        @JvmStatic
        fun getDateFormattedString(format: String, dateTimeStamp: Long): String {
            // Formats with the device default locale and time zone.
            val dateFormat = SimpleDateFormat(format)
            return dateFormat.format(Date(dateTimeStamp))
        }

        @SuppressLint("SimpleDateFormat")
        fun setDateAMPM(): String? {
            val mCalendar = Calendar.getInstance()
            // aa prints the locale's marker, 오전/오후 under a Korean locale. The replacements turn
            // these into AM/PM, giving e.g. "03:15PM".
            var sFormat = SimpleDateFormat("hh:mmaa")
            var   sDate = sFormat.format(mCalendar.time)
            sDate = sDate.replace("오후","PM")
            sDate = sDate.replace("오전","AM")
            return sDate
        }
    }
}
