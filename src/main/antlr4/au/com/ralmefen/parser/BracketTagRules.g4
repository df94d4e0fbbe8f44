/*
 * Token rules of BracketTagParser: <ex FLAGS> tags, and the angle brackets and text around them.
 * The rule order gives the rule indices that BracketTagParser's action switch dispatches on, and
 * the actions, in order, its action indices.
 */
lexer grammar BracketTagRules;

OPEN_ANGLE : '<' {;} ;
CLOSE_ANGLE : '>' {;} ;
fragment EXTRAS_LETTER : [ a-zA-Z] ;
EXTRAS_NAME : '<ex' EXTRAS_LETTER* '>' {;} ;
CATCH_ALL : ~[<>]+ {;} ;
