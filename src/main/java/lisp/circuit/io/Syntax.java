package lisp.circuit.io;

/*
  Marks the visitors that read the syntax of controller and module files.
 */

interface Syntax
{
}
