package alvatia;

/**
 * A line or head discount; Mustang's Allowance takes every value the handler sets.
 */
class Allowance extends org.mustangproject.Allowance {
}
