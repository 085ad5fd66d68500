/*
 * Mutable holder for one merchandise item: a code, a name, and boxed Double price, quantity and
 * discount, each read and written only through its getter and setter. Fields left unset stay null,
 * so callers that unbox them must check first.
 */
package br.com.miralor;

public class Mercadoria {

	private String Codigo;
	private Double Desconto;
	private String Nome;
	private Double Preco;
	private Double Quantidade;

	public String getCodigo() {
		return Codigo;
	}

	public void setCodigo(String Codigo) {
		this.Codigo = Codigo;
	}

	public Double getDesconto() {
		return Desconto;
	}

	public void setDesconto(Double Desconto) {
		this.Desconto = Desconto;
	}

	public String getNome() {
		return Nome;
	}

	public void setNome(String Nome) {
		this.Nome = Nome;
	}

	public Double getPreco() {
		return Preco;
	}

	public void setPreco(Double Preco) {
		this.Preco = Preco;
	}

	public Double getQuantidade() {
		return Quantidade;
	}

	public void setQuantidade(Double Quantidade) {
		this.Quantidade = Quantidade;
	}

}
