/*
 * Parses two equations of the form name' = expression into the two variable names and two compiled
 * exp4j expressions, which may use both names and t. rates sets the three variables on each stored
 * expression and evaluates it. Because the expressions are reused, each call overwrites the
 * variable values set by the previous one.
 */
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * The system x' = f(x, y, t), y' = g(x, y, t), its right-hand sides evaluated by exp4j.
 */
final class OdeSystem {
	// A name, a prime, "=" and the right-hand side, e.g. "x' = y"
	private static final Pattern EQUATION = Pattern.compile("\\s*(\\w+)\\s*'\\s*=(.+)");
	/**
	 * Taken from before the prime in the first equation; it names the first variable inside both
	 * right-hand sides.
	 */
	public String xName;
	public String yName;
	private Expression xRate;
	private Expression yRate;

	/**
	 * Takes the two equations as typed; throws IllegalArgumentException when either does not parse.
	 */
	OdeSystem(String xEquation, String yEquation) {
		// Both equations are matched before any field is set, and a failed match throws from
		// match.
		Matcher xMatch = match(xEquation);
		Matcher yMatch = match(yEquation);
		this.xName = xMatch.group(1);
		this.yName = yMatch.group(1);
		// build declares both names, so they must be set first. A name in the right side that is
		// not declared, such as z, makes exp4j throw an IllegalArgumentException here.
		this.xRate = build(xMatch.group(2));
		this.yRate = build(yMatch.group(2));
	}

	private static Matcher match(String equation) {
		Matcher matcher = EQUATION.matcher(equation);
		// matches needs the whole string to fit the pattern, so x = y, with no prime, fails.
		if (!matcher.matches()) {
			throw new IllegalArgumentException(equation);
		}
		return matcher;
	}

	/**
	 * t is declared as well, so every right side may use time even when the system does not depend
	 * on it.
	 */
	private Expression build(String rightSide) {
		return new ExpressionBuilder(rightSide)
				.variables(this.xName, this.yName, "t").build();
	}

	/**
	 * x' and y' at (x, y, t).
	 */
	double[] rates(double x, double y, double t) {
		return new double[] { evaluate(this.xRate, x, y, t), evaluate(this.yRate, x, y, t) };
	}

	private double evaluate(Expression rate, double x, double y, double t) {
		return rate.setVariable(this.xName, x).setVariable(this.yName, y)
				.setVariable("t", t).evaluate();
	}
}
