package alvatia;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * Turns the Beleg's text values into the types the writer takes.
 */
class Utils {
	
	private static final DateTimeFormatter BelegDate = DateTimeFormatter.ofPattern("dd.MM.yyyy");
	
	/**
	 * A date in the Beleg's form dd.MM.yyyy, at the start of that day.
	 */
	public static Date FormatDate(String Value) {
		return Date.from(LocalDate.parse(Value, BelegDate).atStartOfDay(ZoneId.systemDefault()).toInstant());
	}
	
	/**
	 * A number with a decimal point or a decimal comma.
	 */
	public static BigDecimal FormatNumber(String Value) {
		return new BigDecimal(Value.replace(',', '.'));
	}
	
	public static BigDecimal FormatNumberToDecimal(String Value, int Scale) {
		return FormatNumber(Value).setScale(Scale, RoundingMode.HALF_UP);
	}
	
	/**
	 * The line's discount: price times quantity less the line's total (GESAMT).
	 */
	public static BigDecimal calculateAllowance(Item item, BigDecimal gesamt) {
		return item.getPrice().multiply(item.getQuantity()).subtract(gesamt);
	}
}
