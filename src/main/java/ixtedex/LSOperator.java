package ixtedex;

/**
 * Operator type
 */
public enum LSOperator {
    /**
     * An operator that defines a binary bool decision
     */
    Bool,

    /**
     * An operator that defines a float decision
     */
    Float,

    /**
     * An operator that defines a constant value
     */
    Const,

    /**
     * An operator that computes a sum of values
     */
    Sum,

    /**
     * An operator that computes a difference of values
     */
    Sub,

    /**
     * An operator that computes a product of values
     */
    Prod,

    /**
     * An operator that computes the maximum of values
     */
    Max,

    /**
     * An operator that computes the minimum of values
     */
    Min,

    /**
     * An operator that returns 1 if its two sub expressions are equal, 0 otherwise.
     */
    Eq,

    /**
     * An operator that returns 1 if its two sub expressions are different, 0 otherwise.
     */
    Neq,

    /**
     * An operator that returns 1 if its first value is greater than or equal to its second value,
     * 0 otherwise.
     */
    Geq,

    /**
     * An operator that returns 1 if its first value is less than or equal to its second value, 0
     * otherwise.
     */
    Leq,

    /**
     * An operator that returns 1 if its first value is strictly greater than its second value, 0
     * otherwise.
     */
    Gt,

    /**
     * An operator that returns 1 if its first value is strictly less than its second value, 0
     * otherwise.
     */
    Lt,

    /**
     * An operator that returns its second value if its first value is true (condition), otherwise
     * returns third value.
     */
    If,

    /**
     * An operator that returns 1 if its operand is 0, and 0 otherwise.
     */
    Not,

    /**
     * An operator that returns 1 if all its operands equal 1. Return 0 otherwise.
     */
    And,

    /**
     * An operator that returns 1 if at least one of its operands equal 1. Return 0 otherwise.
     */
    Or,

    /**
     * An operator that returns the exclusive or of its operands.
     */
    Xor,

    /**
     * An operator that returns the absolute value of its operand.
     */
    Abs,

    /**
     * An operator that computes the distance between its operands.
     */
    Dist,

    /**
     * An operator that computes the quotient.
     */
    Div,

    /**
     * An operator that computes the remainder.
     */
    Mod,

    /**
     * An operator that defines an array
     */
    Array,

    /**
     * An operator that returns the element of an array at a given index
     */
    At,

    /**
     * An operator that returns the value defined by a scalar sum
     */
    Scalar,

    /**
     * An operator that returns the ceiling of its operand
     */
    Ceil,

    /**
     * An operator that returns the floor of its operand
     */
    Floor,

    /**
     * An operator that returns the rounded value of its operand
     */
    Round,

    /**
     * An operator that returns the sqrt of its operand
     */
    Sqrt,

    /**
     * An operator that returns the logarithm in base e of its operand
     */
    Log,

    /**
     * An operator that returns the exponential of its operand
     */
    Exp,

    /**
     * An operator that returns the power of its first operand by its second operand
     */
    Pow,

    /**
     * An operator that returns the cosine of its operand
     */
    Cos,

    /**
     * An operator that returns the sine of its operand
     */
    Sin,

    /**
     * An operator that returns the tangent of its operand
     */
    Tan,

    /**
     * An operator that returns the integer part of its operand
     */
    Int,

    /**
     * An operator that returns the image of its operand by a given function
     */
    Piecewise
}
