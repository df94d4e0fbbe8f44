/*
 * Token rules of the markup lexers Parser and MarkupParser: style, size, colour, background and
 * extras tags, the | separator, character escapes and plain text. Each lexer acts on the token
 * types in its emit().
 */
lexer grammar MarkupTags;

STYLE_OPEN : '<' [biu] '>' ;
STYLE_CLOSE : '</' [biu] '>' ;
SIZE_OPEN : '<' [+\-] [0-9]+ '>' ;
SIZE_CLOSE : '</' [+\-] [0-9]+ '>' ;
BG_TAG : '<bg' ' '* NAME '>' ;
EX_TAG : '<ex' ' '* [a-zA-Z]* '>' ;
COLOUR_OPEN : '<' NAME '>' ;
COLOUR_CLOSE : '</' NAME '>' ;
PIPE : '|' ;
ESCAPE : '&#' [0-9]+ ';' ;
ENTITY : '&' [a-z]+ ';' ;
TEXT : ~[<|&]+ ;
OTHER : . ;
fragment NAME : [a-zA-Z0-9]+ ;
