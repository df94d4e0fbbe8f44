/*
 * Token rules of StyleTagParser (menu headers). The rule order gives the rule indices that
 * StyleTagParser's action switch dispatches on, and the actions, in order, its action indices.
 */
lexer grammar StyleTagRules;

fragment OPEN : '<' ;
fragment CLOSE : '>' ;
fragment EXCLAIM : [!+\-@] ;
fragment EXTRAS_LETTER : EXCLAIM | [ \t] ;
EXTRAS_NAME : EXCLAIM EXTRAS_LETTER* {;} ;
fragment COLOURS_NAME : [a-zA-Z] [a-zA-Z]+ ;
fragment FONT_COLOURS_NAME : COLOURS_NAME ;
fragment SIZE_NO : [0-9]+ ;
fragment BG_COLOURS_NAME : ' '* COLOURS_NAME ;
FONT_COLOUR_NAME : OPEN FONT_COLOURS_NAME CLOSE {;} ;
BG_COLOUR_NAME : OPEN 'bg' BG_COLOURS_NAME CLOSE {;} ;
fragment STYLE_LETTER : [a-zA-Z] ;
STYLE : OPEN STYLE_LETTER CLOSE {;} ;
SIZE_PLUS : OPEN '+' SIZE_NO CLOSE {;} ;
SIZE_MINUS : OPEN '-' SIZE_NO CLOSE {;} ;
fragment HEX_NO : [0-9a-fA-F] ;
fragment COLOR_NO : HEX_NO HEX_NO HEX_NO HEX_NO HEX_NO HEX_NO ;
FONT_COLOUR : OPEN COLOR_NO CLOSE {;} ;
BG_COLOUR : OPEN 'bg' ' '* COLOR_NO CLOSE {;} ;
CATCH_ALL : . {;} ;
