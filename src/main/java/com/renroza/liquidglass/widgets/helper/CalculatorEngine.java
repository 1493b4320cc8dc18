/*
 * Keeps a running infix calculation as three strings (previousInput, operator, currentInput), plus
 * the rendered expression and a flag that makes the next digit start a fresh number. Digit,
 * operator and sign input edit these parts, and updateExpression rebuilds the expression from
 * them. Backspace goes the other way: it trims the expression and splits it back into parts with
 * parseExpression. Evaluation runs strictly left to right with no precedence, because a second
 * operator first computes the pending one; "2+3×4" gives 20.
 */
package com.renroza.liquidglass.widgets.helper;

public class CalculatorEngine {
    /**
     * Display text; kept in step with the three parts except right after calculate, where it holds
     * only the result.
     */
    private String expression = "";
    private String currentInput = "";
    private String previousInput = "";
    private String operator = "";
    /**
     * True after an operator or calculate, so the next digit replaces currentInput instead of
     * appending to it.
     */
    private boolean isNewOperation = true;
    
    public void inputNumber(String number) {
        if (isNewOperation) {
            currentInput = "";
            isNewOperation = false;
        }
        
        // "." on an empty or "0" input gives "0."; a second point is ignored.
        if (number.equals(".")) {
            if (currentInput.isEmpty() || currentInput.equals("0")) {
                currentInput = "0.";
            } else if (!currentInput.contains(".")) {
                currentInput = currentInput + ".";
            }
        } else {
            // A lone "0" is replaced by the first nonzero digit: "0" then "7" gives "7".
            if (currentInput.equals("0") && !number.equals("0")) {
                currentInput = number;
            } else {
                currentInput = currentInput + number;
            }
        }
        
        updateExpression();
    }
    
    public void inputOperator(String op) {
        // "5+" followed by "×" gives "5×" without evaluating anything.
        if (currentInput.isEmpty() && !operator.isEmpty() && !previousInput.isEmpty()) {
            // Replace operator if no new number input yet
            operator = op;
            updateExpression();
            return;
        }
        
        // With no operand at all, for example after clearAll, or only a sign left by backspace,
        // the operator is ignored.
        if (!currentInput.isEmpty() && !currentInput.equals("-")) {
            // Chaining: with "2+3" pending, calculate turns currentInput into "5", which then
            // becomes previousInput, so updateExpression shows "5×" in place of the expression
            // calculate set.
            if (!previousInput.isEmpty() && !operator.isEmpty()) {
                calculate();
                previousInput = currentInput;
                currentInput = "";
            } else {
                previousInput = currentInput;
                currentInput = "";
            }
            operator = op;
            isNewOperation = true;
            updateExpression();
        }
    }
    
    public void toggleSign() {
        // Does nothing on empty or "0"; otherwise it prefixes or strips a leading "-", which also
        // flips a just-computed result.
        if (!currentInput.isEmpty() && !currentInput.equals("0")) {
            if (currentInput.startsWith("-")) {
                currentInput = currentInput.substring(1);
            } else {
                currentInput = "-" + currentInput;
            }
            updateExpression();
        }
    }
    
    /**
     * Backspace; trimming "12+3" gives "12+", which re-parses to previousInput "12", operator "+"
     * and an empty currentInput.
     */
    public void clear() {
        if (!expression.isEmpty()) {
            // Remove last character from expression
            expression = expression.substring(0, expression.length() - 1);
            parseExpression();
        } else if (!currentInput.isEmpty()) {
            // Remove last character from current input
            currentInput = currentInput.substring(0, currentInput.length() - 1);
            if (currentInput.isEmpty()) {
                currentInput = "0";
            }
        }
    }
    
    public void clearAll() {
        currentInput = "";
        previousInput = "";
        operator = "";
        expression = "";
        isNewOperation = true;
    }
    
    /**
     * Does nothing unless both operands and an operator are set; a lone sign is no operand. The
     * result is also shown as the expression, and the next digit starts a new number.
     */
    public void calculate() {
        // Backspacing "-5" leaves currentInput "-", which parseDouble would reject; hence the "-"
        // test.
        if (!previousInput.isEmpty() && !currentInput.isEmpty() && !currentInput.equals("-") && !operator.isEmpty()) {
            double prev = Double.parseDouble(previousInput);
            double current = Double.parseDouble(currentInput);
            double result = 0;
            
            // Operators must be exactly these characters; any other leaves the result at 0, as
            // does division by zero.
            switch (operator) {
                case "+":
                    result = prev + current;
                    break;
                case "-":
                    result = prev - current;
                    break;
                case "×":
                    result = prev * current;
                    break;
                case "÷":
                    if (current != 0) {
                        result = prev / current;
                    }
                    break;
                case "%":
                    // Double remainder takes the sign of the left operand: -7 % 3 gives -1.
                    // A zero right operand leaves the result at 0 rather than NaN.
                    if (current != 0) {
                        result = prev % current;
                    }
                    break;
            }
            
            // 5.0 becomes "5" and 2.5 stays "2.5".
            currentInput = formatResult(result);
            previousInput = "";
            operator = "";
            isNewOperation = true;
            expression = currentInput;
        }
    }
    
    /**
     * Falls back to "0" when all state is empty, as after clearAll.
     */
    public String getDisplayText() {
        if (!expression.isEmpty()) {
            return expression;
        }
        return currentInput.isEmpty() ? "0" : currentInput;
    }
    
    /**
     * Concatenates the parts, so "12", "+" and "-3" render as "12+-3".
     */
    private void updateExpression() {
        expression = "";
        
        if (!previousInput.isEmpty()) {
            expression += previousInput;
        }
        
        if (!operator.isEmpty()) {
            expression += operator;
        }
        
        if (!currentInput.isEmpty()) {
            expression += currentInput;
        }
    }
    
    private void parseExpression() {
        // Parse expression when we delete characters
        if (expression.isEmpty()) {
            currentInput = "0";
            previousInput = "";
            operator = "";
        } else {
            // Split at the last operator character
            int opIndex = -1;
            String foundOp = "";
            
            // Scans from the right so the last operator splits: in "12+-3" the "-" follows "+",
            // counts as a sign, and the split falls at "+".
            for (int i = expression.length() - 1; i >= 0; i--) {
                char c = expression.charAt(i);
                // A "-" at the start or right after an operator is a sign, not an operator.
                if (c == '-' && (i == 0 || "+-×÷%".indexOf(expression.charAt(i - 1)) >= 0)) {
                    continue;
                }
                if (c == '+' || c == '-' || c == '×' || c == '÷' || c == '%') {
                    opIndex = i;
                    foundOp = String.valueOf(c);
                    break;
                }
            }
            
            // No operator found: the whole text, possibly just "-", becomes the current number.
            if (opIndex == -1) {
                currentInput = expression;
                previousInput = "";
                operator = "";
            } else if (opIndex == expression.length() - 1) {
                previousInput = expression.substring(0, opIndex);
                operator = foundOp;
                currentInput = "";
            } else {
                previousInput = expression.substring(0, opIndex);
                operator = foundOp;
                currentInput = expression.substring(opIndex + 1);
            }
        }
    }
    
    private String formatResult(double result) {
        // The cast test treats whole values as integers; values outside the long range print
        // through String.valueOf, for example "1.5E20".
        if (result == (long) result) {
            return String.valueOf((long) result);
        } else {
            String formatted = String.valueOf(result);
            // Remove unnecessary decimal places
            if (formatted.endsWith(".0")) {
                formatted = formatted.substring(0, formatted.length() - 2);
            }
            return formatted;
        }
    }
}
